// Stand-in for AdvancedLuban 1.3.x's listener (me.shaohui.advancedluban, not served here): only the
// members CustomerDocuments uses.
package me.shaohui.advancedluban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
