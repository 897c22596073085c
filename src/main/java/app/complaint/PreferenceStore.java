/*
 * Keeps string, int and boolean values in the app's default SharedPreferences, each reached
 * through a getter or setter that holds its key string. The constructor opens one Editor shared by
 * all setters; each setter puts one value and calls commit(), which writes to disk synchronously
 * before returning. Getters read prefs directly and fall back to "", false or 0 when a key was
 * never stored.
 */
package app.complaint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class PreferenceStore {

	SharedPreferences prefs;
	Editor editor;
	Context context;

	int retryCount = 0;

	/**
	 * Lint flags the edit() call in the constructor because no commit or apply follows it there;
	 * every setter commits later on the same editor.
	 */
	@SuppressLint("CommitPrefEdits")
	public PreferenceStore(Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		this.editor = prefs.edit();
	}

	public void setLastLoginTime(String lastLoginTime) {
		editor.putString("LastLoginTime", lastLoginTime);
		editor.commit();
	}

	public void setLocaleLanguage(String localeLanguage) {
		editor.putString("LocaleLanguage", localeLanguage);
		editor.commit();
	}

	public void setLoginId(String loginId) {
		editor.putString("LoginId", loginId);
		editor.commit();
	}

	public void setRollId(int rollId) {
		editor.putInt("RollID", rollId);
		editor.commit();
	}
	
	public void setMobileNo(String mobileNo) {
		editor.putString("MobileNo", mobileNo);
		editor.commit();
	}
	
	public void setNewMobileNo(String newMobileNo) {
		editor.putString("NewMobileNo", newMobileNo);
		editor.commit();
	}

	public void setPackageUseCount(int packageUseCount) {
		editor.putInt("packageUseCount", packageUseCount);
		editor.commit();
	}

	public void setPassword(String password) {
		editor.putString("Password", password);
		editor.commit();
	}

	public void setUseCount(int useCount) {
		editor.putInt("UseCount", useCount);
		editor.commit();
	}

	public void setUserId(String userId) {
		editor.putString("UserID", userId);
		editor.commit();
	}

	/**
	 * clear() marks every key for removal and apply() saves it in the background, so getters then
	 * return their defaults; the shared editor holds no pending puts because each setter has
	 * already committed.
	 */
	public void clear(){
		editor.clear();
		editor.apply();
	}

	public String getEmail(){
		return prefs.getString("Email", "");
	}

	public String getFullName(){
		return prefs.getString("FullName", "");
	}

	/**
	 * Never returns null, since false is the default; a stored false and a missing key look the
	 * same.
	 */
	public Boolean getHasLoggedIn(){
		return prefs.getBoolean("hasLoggedIn", false);
	}

	public String getImageUrl() {
		return prefs.getString("ImageURL", "");
	}

	public Boolean isFirstTimeUser(){
		return prefs.getBoolean("isFirstTimeUser", false);
	}

	public Boolean isRegister(){
		return prefs.getBoolean("IsRegister", false);
	}

	public String getLastLoginTime() {
		return prefs.getString("LastLoginTime", "");
	}

	public String getLocaleLanguage() {
		return prefs.getString("LocaleLanguage", "");
	}

	public String getLoginId() {
		return prefs.getString("LoginId", "");
	}

	/**
	 * 0 comes back both for a stored 0 and for a key never set.
	 */
	public int getRollId() {
		return prefs.getInt("RollID", 0);
	}

	public String getMobileNo() {
		return prefs.getString("MobileNo", "");
	}
	public String getNewMobileNo() {
		return prefs.getString("NewMobileNo", "");
	}

	public int getPackageUseCount() {
		return prefs.getInt("packageUseCount", 0);
	}

	public String getPassword() {
		return prefs.getString("Password", "");
	}

	public int getUseCount() {
		return prefs.getInt("UseCount", 0);
	}

	public String getUserId() {
		return prefs.getString("UserID", "");
	}

	public void setEmail(String email){
		editor.putString("Email", email);
		editor.commit();
	}

	public void setFullName(String fullName){
		editor.putString("FullName", fullName);
		editor.commit();
	}

	/**
	 * The Boolean is unboxed for putBoolean, so passing null throws a NullPointerException.
	 */
	public void setHasLoggedIn(Boolean hasLoggedIn){
		editor.putBoolean("hasLoggedIn", hasLoggedIn);
		editor.commit();
	}
	/**
	 * Writes hasRegisterIn, a key separate from IsRegister, so isRegister() does not see this
	 * value.
	 */
	public void setHasRegisterIn(Boolean hasRegisterIn){
		editor.putBoolean("hasRegisterIn", hasRegisterIn);
		editor.commit();
	}

	public void setImageUrl(String imageUrl){
		editor.putString("ImageURL", imageUrl);
		editor.commit();
	}

	public void setFirstTimeUser(Boolean isFirstTimeUser){
		editor.putBoolean("isFirstTimeUser", isFirstTimeUser);
		editor.commit();
	}

	public void setIsPopup(Boolean isPopup) {
		editor.putBoolean("IsPopup", isPopup);
		editor.commit();
	}

	public void setIsRegister(Boolean isRegister) {
		editor.putBoolean("IsRegister", isRegister);
		editor.commit();
	}

	public void setIsVerified(Boolean isVerified) {
		editor.putBoolean("IsVerified", isVerified);
		editor.commit();
	}

}
