/*
 * Runs a screen where a signed-in customer manages eight kinds of document: PAN card, service tax,
 * driving licence, invoice copy, firm address proof, photo ID, CIN copy and other. On start it
 * fetches the customer's stored documents. For each type the server returns, it swaps that type's
 * pick-and-submit row for a row with download and delete buttons. Picking follows a fixed chain: a
 * label click sets that type's Picked flag, the source picker and permission checks lead to the
 * camera or gallery, onActivityResult sets capturedFile, and storeSelectedImage turns the image
 * into Base64 plus an extension for whichever flags are set. Submitting sends that Base64 to the
 * upload endpoint and deleting sends the stored document id; both recreate the activity on
 * success, so the list is fetched again.
 */
package com.prilano.bjpynr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.complaint.FileUtils2;
import app.complaint.PreferenceStore;

import app.network.ApiClient;
import app.network.ApiService;
import app.network.RequestFactory;

import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

import com.google.gson.JsonObject;

/**
 * The lint suppression covers the TextView label fields below, which are declared static.
 */
@SuppressLint("StaticFieldLeak")
public class CustomerDocuments extends AppCompatActivity {

    ImageButton backButton;

    static {
        // Loads native-lib once, when the class is first initialised, before any instance of the
        // activity exists.
        System.loadLibrary("native-lib");
    }

    /**
     * One dialog field is shared by loading, deleting and uploading. loadDocuments and
     * deleteDocument create it only when it is null and then reuse it, while each submit handler
     * replaces it with a fresh ProgressDialog.show. Every network callback dismisses whichever
     * instance the field holds at the moment the callback runs.
     */
    ProgressDialog progressDialog;
    ProgressBar progressBar;

    /**
     * Extension strings include the leading dot and come from the processed image's path. Three
     * are static, so every instance of the activity shares them; the other five belong to a single
     * instance.
     */
    static String drivingLicenceExtension, serviceTaxExtension, invoiceExtension;
    String panCardExtension, firmAddressExtension, photoIdExtension, cinExtension, otherExtension;
    /**
     * NO_WRAP Base64 of the JPEG bytes for each type. Each stays null until an image for that type
     * has been processed, and the submit handlers refuse to upload while it is null, empty or the
     * literal text "null".
     */
    String panCardBase64, drivingLicenceBase64, serviceTaxBase64, invoiceBase64,firmAddressBase64, photoIdBase64, cinBase64, otherBase64;
    /**
     * Set only by launchCamera on API levels below 23, and read back in onActivityResult to locate
     * the photo on those devices.
     */
    Uri cameraImageUri;
    /**
     * Written by onActivityResult and read by storeSelectedImage. When a gallery result carries no
     * data URI, or resolving a URI throws, it keeps whatever it held before.
     */
    private File capturedFile;//This will be our captured file
    static boolean panCardPicked;
    /**
     * Static flags that record which document type the next processed image belongs to. Each
     * select handler clears them all and sets its own, and the callback in storeSelectedImage
     * clears every flag it acts on. A cancelled pick leaves its flag set only until the next
     * selection.
     */
    static boolean drivingLicencePicked, serviceTaxPicked, invoicePicked, firmAddressPicked, photoIdPicked, cinPicked, otherPicked;
    /**
     * For each type, the layout ending in LL holds the pick and submit controls and the view
     * layout holds download and delete. loadDocuments hides the first and shows the second for
     * every type found on the server.
     */
    LinearLayout  panCardLayout,viewPanCardLayout,serviceTaxLayout, viewServiceTaxLayout, drivingLicenceLayout, viewDrivingLicenceLayout ;
    LinearLayout cinLayout,viewCinLayout,firmAddressLayout, viewFirmAddressLayout,invoiceLayout, viewInvoiceLayout, photoIdLayout, viewPhotoIdLayout, viewOtherLayout, otherLayout;
    /**
     * One submit, delete and download button per type, each bound in onCreate to the handler of
     * the same type.
     */
    Button submitPanCardButton, submitServiceTaxButton, submitDrivingLicenceButton, submitInvoiceButton, submitFirmAddressButton, submitPhotoIdButton, submitCinButton, submitOtherButton;
    Button deletePanCardButton, deleteServiceTaxButton, deleteDrivingLicenceButton, deleteInvoiceButton,  deleteFirmAddressButton, deletePhotoIdButton, deleteCinButton, deleteOtherButton;
    Button downloadPanCardButton,downloadDrivingLicenceButton,downloadServiceTaxButton,downloadInvoiceButton,downloadFirmAddressButton, downloadPhotoIdButton, downloadCinButton, downloadOtherButton;
    /**
     * Clickable labels that start the pick flow and, once an image is processed, show the type
     * name followed by the extension, for example PanCard.jpg.
     */
    static TextView panCardLabel,serviceTaxLabel,drivingLicenceLabel, invoiceLabel, firmAddressLabel, photoIdLabel, cinLabel, otherLabel;
    TextView panStatusView,serviceTaxStatusView, drivingLicenceStatusView, invoiceStatusView,firmAddressStatusView, photoIdStatusView, cinStatusView, otherStatusView;

    /**
     * Server paths taken from each document's Path field. The download handlers append the text
     * after the last tilde, minus one more character, to ConfigForAPIURL.serverPath.
     */
    String panCardPath, serviceTaxPath, drivingLicencePath,  invoicePath, firmAddressPath, photoIdPath, cinPath,otherPath;
    /**
     * Server Id of each stored document, sent by deleteDocument. An id stays 0 for a type the
     * server did not return, but the delete buttons live in the view layouts, which are shown only
     * after the matching Id was read.
     */
    int panCardId, serviceTaxDocumentId,drivingLicenceDocumentId, invoiceDocumentId, firmAddressDocumentId, photoIdDocumentId, cinDocumentId, otherDocumentId ;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * camera result from a gallery result.
     */
    final int CAMERA_REQUEST = 1;
    final int GALLERY_REQUEST = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result counts only with RESULT_OK. A cancelled capture processes nothing; the
        // next selection clears its Picked flag.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            ///This condition is used to work on marshmallow devices
            //and the mobile devices below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Rebuilds the same files-dir path that launchCamera shared with the camera
                // through its FileProvider URI, so image.jpg here is the file the capture
                // targeted. The mkdirs call matters only if the folder vanished in between.
                File path = new File(this.getFilesDir(), "Sample User/path");
                if (!path.exists()) {
                    path.mkdirs();
                }
                //This file will be used to store the captured image
                capturedFile = new File(path, "image.jpg");
            } else {
                try {
                    //We will get the real path of the captured image like this
                    // This is for phones below Marshmallow
                    capturedFile = FileUtils2.getFileFromUri(this, cameraImageUri);
                } catch (IOException e) {
                    // If resolving fails, nothing is stored rather than an earlier file.
                    e.printStackTrace();
                    return;
                }
            }
            storeSelectedImage();
        } else if (requestCode == GALLERY_REQUEST) {//This is where we work with pickup from gallery.
            if (data != null) {
                try {
                    if (data.getData() != null) {
                        // FileUtils2 resolves the picked content URI to a File. When getData
                        // returns null, the earlier capturedFile is the one processed below.
                        capturedFile = FileUtils2.getFileFromUri(this, data.getData());
                    }
                } catch (IOException e) {
                    // If resolving fails, nothing is stored rather than an earlier file.
                    e.printStackTrace();
                    return;
                }
                storeSelectedImage();
            }
        }
    }

    // Compresses the picked image and keeps it as Base64 for the document type being chosen
    public void storeSelectedImage() {
        // Passes capturedFile to Luban.compress and THIRD_GEAR to putGear, and registers a listener whose onSuccess
        // receives the resulting File. The listener's onStart and onError methods only log the text start.
        me.shaohui.advancedluban.Luban.compress(this, capturedFile)
                .putGear(me.shaohui.advancedluban.Luban.THIRD_GEAR)
                .launch(new me.shaohui.advancedluban.OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.i("TAG", "start");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The Throwable is neither logged nor shown, and no flag is cleared, so
                        // the selected type stays pending for the next result.
                        Log.i("TAG", "start");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Decodes with default options. The bitmap is turned into JPEG bytes by
                        // AppUtils.bitmapToJpegBytes, so the stored bytes are JPEG whatever
                        // extension the file path carries.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                        byte[] imageBytes = AppUtils.bitmapToJpegBytes(bitmap);
                        // Each block checks only its own flag; a selection clears the others, so
                        // one type is set at a time.
                        if(panCardPicked) {
                            panCardBase64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                            // Extension example: a path ending in photo.jpeg gives .jpeg, and the
                            // label then reads PanCard.jpeg.
                            panCardExtension = file.getPath().substring(file.getPath().lastIndexOf("."));
                            panCardLabel.setText("PanCard"+ panCardExtension);
                            // Clearing the flag keeps later images from overwriting this type's
                            // Base64.
                            panCardPicked = false;
                        }
                        // Same steps as the PAN block. The label is Driving Licence followed
                        // directly by the extension, with no separator.
                        if(drivingLicencePicked) {
                            drivingLicenceBase64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                            drivingLicenceExtension = file.getPath().substring(file.getPath().lastIndexOf("."));
                            drivingLicenceLabel.setText("Driving Licence"+drivingLicenceExtension);
                            drivingLicencePicked = false;
                        }
                        // Service tax writes to a static extension field, so its value survives
                        // recreate while its Base64 does not.
                        if(serviceTaxPicked) {
                            serviceTaxBase64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                            serviceTaxExtension = file.getPath().substring(file.getPath().lastIndexOf("."));
                            serviceTaxLabel.setText("Service Tax"+serviceTaxExtension);
                            serviceTaxPicked = false;
                        }

                        // Invoice also uses a static extension field; the label becomes Invoice
                        // Copy plus the extension.
                        if(invoicePicked) {
                            invoiceBase64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                            invoiceExtension = file.getPath().substring(file.getPath().lastIndexOf("."));
                            invoiceLabel.setText("Invoice Copy"+ invoiceExtension);
                            invoicePicked = false;
                        }
                        // Firm address proof follows the same pattern into instance fields.
                        if(firmAddressPicked) {
                            firmAddressBase64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                            firmAddressExtension = file.getPath().substring(file.getPath().lastIndexOf("."));
                            firmAddressLabel.setText("Firm Address Proof"+ firmAddressExtension);
                            firmAddressPicked = false;
                        }
                        // Photo ID follows the same pattern; the label reads PhotoId Proof
                        // followed by the extension.
                        if(photoIdPicked) {
                            photoIdBase64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                            photoIdExtension = file.getPath().substring(file.getPath().lastIndexOf("."));
                            photoIdLabel.setText("PhotoId Proof"+ photoIdExtension);
                            photoIdPicked = false;
                        }
                        // CIN copy follows the same pattern, labelled CIN Copy plus the extension.
                        if(cinPicked) {
                            cinBase64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                            cinExtension = file.getPath().substring(file.getPath().lastIndexOf("."));
                            cinLabel.setText("CIN Copy"+ cinExtension);
                            cinPicked = false;
                        }
                        // Other follows the same pattern, labelled Other plus the extension.
                        if(otherPicked) {
                            otherBase64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                            otherExtension = file.getPath().substring(file.getPath().lastIndexOf("."));
                            otherLabel.setText("Other"+ otherExtension);
                            otherPicked = false;
                        }
                    }
                });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must define every id looked up below. All views are bound before the
        // listeners at the end of the method are attached.
        setContentView(R.layout.customer_documents);
        setTitle(R.string.documents);

        progressBar = findViewById(R.id.progress_bar);
        backButton = (ImageButton) findViewById(R.id.btnImage);

        // Each document type binds the same seven views: submit button, name label, pick layout,
        // view layout, download button, delete button and status text.
        submitPanCardButton = (Button) findViewById(R.id.submitPanCard);
        panCardLabel = (TextView) findViewById(R.id.showPanCard);
        panCardLayout = (LinearLayout) findViewById(R.id.pancardLL);
        viewPanCardLayout = (LinearLayout) findViewById(R.id.viewPanCard);
        downloadPanCardButton = (Button) findViewById(R.id.downloadPanCard);
        deletePanCardButton = (Button) findViewById(R.id.deletePanCard);
        panStatusView = (TextView) findViewById(R.id.panStatus);

        submitServiceTaxButton = (Button) findViewById(R.id.submitServiceTax);
        serviceTaxLabel = (TextView) findViewById(R.id.showServiceTax);
        serviceTaxLayout = (LinearLayout) findViewById(R.id.serviceTaxLL);
        viewServiceTaxLayout = (LinearLayout) findViewById(R.id.viewServiceTax);
        downloadServiceTaxButton = (Button) findViewById(R.id.downloadServiceTax);
        deleteServiceTaxButton = (Button) findViewById(R.id.deleteServiceTax);
        serviceTaxStatusView = (TextView) findViewById(R.id.serviceTaxStatus);

        submitDrivingLicenceButton = (Button) findViewById(R.id.submitDrivingLicence);
        drivingLicenceLabel = (TextView) findViewById(R.id.showDrivingLicence);
        drivingLicenceLayout = (LinearLayout) findViewById(R.id.drivingLicenceLL);
        viewDrivingLicenceLayout = (LinearLayout) findViewById(R.id.viewDrivingLicence);
        downloadDrivingLicenceButton = (Button) findViewById(R.id.downloadDrivingLicence);
        deleteDrivingLicenceButton = (Button) findViewById(R.id.deleteDrivingLicence);
        drivingLicenceStatusView = (TextView) findViewById(R.id.drivingLicenceStatus);

        submitInvoiceButton = (Button) findViewById(R.id.submitInvoiceCopy);
        invoiceLabel = (TextView) findViewById(R.id.showInvoiceCopy);
        invoiceLayout = (LinearLayout) findViewById(R.id.invoiceCopyLL);
        viewInvoiceLayout = (LinearLayout) findViewById(R.id.viewInvoiceCopy);
        deleteInvoiceButton = (Button) findViewById(R.id.deleteInvoiceCopy);
        downloadInvoiceButton = (Button) findViewById(R.id.downloadInvoiceCopy);
        invoiceStatusView = (TextView) findViewById(R.id.invoiceCopyStatus);

        submitFirmAddressButton = (Button) findViewById(R.id.submitFirmAddressProof);
        firmAddressLabel = (TextView) findViewById(R.id.showFirmAddressProof);
        firmAddressLayout = (LinearLayout) findViewById(R.id.firmAddressProofLL);
        viewFirmAddressLayout = (LinearLayout) findViewById(R.id.viewFirmAddressProof);
        downloadFirmAddressButton = (Button) findViewById(R.id.downloadFirmAddressProof);
        deleteFirmAddressButton = (Button) findViewById(R.id.deleteFirmAddressProof);
        firmAddressStatusView = (TextView) findViewById(R.id.firmAddressProofstatus);

        submitPhotoIdButton = (Button) findViewById(R.id.submitPhotoIdProof);
        photoIdLabel = (TextView) findViewById(R.id.showPhotoIdProof);
        photoIdLayout = (LinearLayout) findViewById(R.id.photoIdProofLL);
        viewPhotoIdLayout = (LinearLayout) findViewById(R.id.viewPhotoIdProof);
        deletePhotoIdButton = (Button) findViewById(R.id.deletePhotoIdProof);
        downloadPhotoIdButton = (Button) findViewById(R.id.downloadPhotoIdProof);
        photoIdStatusView = (TextView) findViewById(R.id.PhotoIdProofStatus);

        submitCinButton = (Button) findViewById(R.id.submitCINCopy);
        cinLabel = (TextView) findViewById(R.id.showCINCopy);
        cinLayout = (LinearLayout) findViewById(R.id.cinCopyLL);
        viewCinLayout = (LinearLayout) findViewById(R.id.viewCINCopy);
        deleteCinButton = (Button) findViewById(R.id.deleteCINCopy);
        downloadCinButton = (Button) findViewById(R.id.downloadCINCopy);
        cinStatusView = (TextView) findViewById(R.id.cinCopyStatus);

        submitOtherButton = (Button) findViewById(R.id.submitOther);
        otherLabel = (TextView) findViewById(R.id.showOther);
        otherLayout = (LinearLayout) findViewById(R.id.otherLL);
        viewOtherLayout = (LinearLayout) findViewById(R.id.viewOther);
        deleteOtherButton = (Button) findViewById(R.id.deleteOther);
        downloadOtherButton = (Button) findViewById(R.id.downloadOther);
        otherStatusView = (TextView) findViewById(R.id.otherStatus);

        // Fetches documents only when a network is available. Otherwise a dialog appears whose
        // only button goes through retryLoadDocuments, which calls loadDocuments without checking
        // the network again.
        if(AppUtils.isNetworkAvailable(CustomerDocuments.this)) {
            loadDocuments();
        } else {
            final Dialog dialog = new Dialog(CustomerDocuments.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_demo);
            final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
            final TextView tv_header = (TextView) dialog.findViewById(R.id.header);
            tv_header.setText(getString(R.string.internet_error));
            tv_info.setText(getString(R.string.internet_error_msg));
            final Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
            btnOk.setOnClickListener(v -> retryLoadDocuments(dialog, v));
            final Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
            // Hiding Cancel and blocking both outside taps and back leaves OK as the only way to
            // close the dialog.
            btnCancel.setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        // Tapping a label starts the pick flow for that type; the same label later shows the
        // chosen file name.
        panCardLabel.setOnClickListener(this::selectPanCard);
        serviceTaxLabel.setOnClickListener(this::selectServiceTax);
        drivingLicenceLabel.setOnClickListener(this::selectDrivingLicence);
        invoiceLabel.setOnClickListener(this::selectInvoice);
        firmAddressLabel.setOnClickListener(this::selectFirmAddressProof);
        photoIdLabel.setOnClickListener(this::selectPhotoIdProof);
        cinLabel.setOnClickListener(this::selectCinCopy);
        otherLabel.setOnClickListener(this::selectOther);

        backButton.setOnClickListener(this::onBackClicked);

        // Submit handlers check the stored Base64 and then run the matching upload task on the
        // main thread.
        submitPanCardButton.setOnClickListener(this::submitPanCard);
        submitServiceTaxButton.setOnClickListener(this::submitServiceTax);
        submitDrivingLicenceButton.setOnClickListener(this::submitDrivingLicence);
        submitInvoiceButton.setOnClickListener(this::submitInvoice);
        submitFirmAddressButton.setOnClickListener(this::submitFirmAddress);
        submitPhotoIdButton.setOnClickListener(this::submitPhotoId);
        submitCinButton.setOnClickListener(this::submitCin);
        submitOtherButton.setOnClickListener(this::submitOther);

        // Download handlers read the Path saved by loadDocuments for their type.
        downloadPanCardButton.setOnClickListener(this::downloadPanCard);
        downloadServiceTaxButton.setOnClickListener(this::downloadServiceTax);
        downloadDrivingLicenceButton.setOnClickListener(this::downloadDrivingLicence);
        downloadInvoiceButton.setOnClickListener(this::downloadInvoice);
        downloadFirmAddressButton.setOnClickListener(this::downloadFirmAddress);
        downloadPhotoIdButton.setOnClickListener(this::downloadPhotoId);
        downloadCinButton.setOnClickListener(this::downloadCin);
        downloadOtherButton.setOnClickListener(this::downloadOther);

        // Delete buttons first open a confirmation dialog; only its Yes button leads to
        // deleteDocument.
        deletePanCardButton.setOnClickListener(this::confirmDeletePanCard);
        deleteServiceTaxButton.setOnClickListener(this::confirmDeleteServiceTax);
        deleteDrivingLicenceButton.setOnClickListener(this::confirmDeleteDrivingLicence);
        deleteInvoiceButton.setOnClickListener(this::confirmDeleteInvoice);
        deleteFirmAddressButton.setOnClickListener(this::confirmDeleteFirmAddress);
        deletePhotoIdButton.setOnClickListener(this::confirmDeletePhotoId);
        deleteCinButton.setOnClickListener(this::confirmDeleteCin);
        deleteOtherButton.setOnClickListener(this::confirmDeleteOther);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only request code 123 and reads only the first grant result. A grant reopens the
        // image source picker; a refusal shows a long toast.
        if (requestCode == 123) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImageSourcePicker();
            } else {
                Toast.makeText(getApplication(), "Storage Permission Not Granted", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void onBackClicked(View v) {
        // Closes this screen at once, with no confirmation and no check for unsubmitted images.
        finish();
    }

    private static void clearPickedFlags() {
        // A new selection replaces an earlier one whose picker was cancelled before an image came.
        panCardPicked = drivingLicencePicked = serviceTaxPicked = invoicePicked = false;
        firmAddressPicked = photoIdPicked = cinPicked = otherPicked = false;
    }

    private void selectPanCard(View v) {
        // Sets the PAN flag before showing the picker, because storeSelectedImage chooses the
        // target type from these flags alone.
        clearPickedFlags();
        panCardPicked = true;
        showImageSourcePicker();
    }

    private void submitPanCard(View v) {
        // Refuses to upload before an image has been processed. The literal text "null" is
        // rejected as well as null and empty.
        if (panCardBase64 == null || panCardBase64.isEmpty() || panCardBase64.equals("null")) {
            Toast.makeText(getApplication(), getText(R.string.first_choose_file), Toast.LENGTH_SHORT).show();
        } else {
            progressDialog = ProgressDialog.show(CustomerDocuments.this, "", getText(R.string.uploading_file), true);
            // The progress dialog is dismissed by uploadDocument's callbacks. If the task finds no
            // network it shows its own dialog, and this one stays up until a retried upload
            // answers.
            uploadPanCardTask();
        }
    }

    private void selectServiceTax(View v) {
        // Marks service tax as the target type for the next processed image.
        clearPickedFlags();
        serviceTaxPicked = true;
        showImageSourcePicker();
    }

    private void submitServiceTax(View v) {
        // Same guard and upload path as the PAN handler, for the service tax Base64.
        if (serviceTaxBase64 == null || serviceTaxBase64.isEmpty() || serviceTaxBase64.equals("null")) {
            Toast.makeText(getApplication(), getText(R.string.first_choose_file), Toast.LENGTH_SHORT).show();
        } else {
            progressDialog = ProgressDialog.show(CustomerDocuments.this, "", getText(R.string.uploading_file), true);
            uploadServiceTaxTask();
        }
    }

    private void selectDrivingLicence(View v) {
        // Marks driving licence as the target type for the next processed image.
        clearPickedFlags();
        drivingLicencePicked = true;
        showImageSourcePicker();
    }

    private void submitDrivingLicence(View v) {
        // Guards the driving licence Base64, then uploads it on the main thread behind a progress
        // dialog.
        if (drivingLicenceBase64 == null || drivingLicenceBase64.isEmpty() || drivingLicenceBase64.equals("null")) {
            Toast.makeText(getApplication(), getText(R.string.first_choose_file), Toast.LENGTH_SHORT).show();
        } else {
            progressDialog = ProgressDialog.show(CustomerDocuments.this, "", getText(R.string.uploading_file), true);
            uploadDrivingLicenceTask();
        }
    }

    private void selectInvoice(View v) {
        // Marks invoice copy as the target type for the next processed image.
        clearPickedFlags();
        invoicePicked = true;
        showImageSourcePicker();
    }

    private void submitInvoice(View v) {
        // Guards the invoice Base64, then runs uploadInvoiceTask on the main thread.
        if (invoiceBase64 == null || invoiceBase64.isEmpty() || invoiceBase64.equals("null")) {
            Toast.makeText(getApplication(), getText(R.string.first_choose_file), Toast.LENGTH_SHORT).show();
        } else {
            progressDialog = ProgressDialog.show(CustomerDocuments.this, "", getText(R.string.uploading_file), true);
            uploadInvoiceTask();
        }

    }

    private void selectFirmAddressProof(View v) {
        // Marks firm address proof as the target type for the next processed image.
        clearPickedFlags();
        firmAddressPicked = true;
        showImageSourcePicker();
    }

    private void submitFirmAddress(View v) {
        // Guards the firm address Base64 in the same way before starting the upload task.
        if (firmAddressBase64 == null || firmAddressBase64.isEmpty() || firmAddressBase64.equals("null")) {
            Toast.makeText(getApplication(), getText(R.string.first_choose_file), Toast.LENGTH_SHORT).show();
        } else {
            progressDialog = ProgressDialog.show(CustomerDocuments.this, "", getText(R.string.uploading_file), true);
            uploadFirmAddressTask();
        }
    }

    private void selectPhotoIdProof(View v) {
        // Marks photo ID as the target type for the next processed image.
        clearPickedFlags();
        photoIdPicked = true;
        showImageSourcePicker();
    }

    private void submitPhotoId(View v) {
        // Guards the photo ID Base64 in the same way before starting the upload task.
        if (photoIdBase64 == null || photoIdBase64.isEmpty() || photoIdBase64.equals("null")) {
            Toast.makeText(getApplication(), getText(R.string.first_choose_file), Toast.LENGTH_SHORT).show();
        } else {
            progressDialog = ProgressDialog.show(CustomerDocuments.this, "", getText(R.string.uploading_file), true);
            uploadPhotoIdTask();
        }
    }

    private void selectCinCopy(View v) {
        // Marks CIN copy as the target type for the next processed image.
        clearPickedFlags();
        cinPicked = true;
        showImageSourcePicker();
    }

    private void submitCin(View v) {
        // Guards the CIN Base64 in the same way before starting the upload task.
        if (cinBase64 == null || cinBase64.isEmpty() || cinBase64.equals("null")) {
            Toast.makeText(getApplication(), getText(R.string.first_choose_file), Toast.LENGTH_SHORT).show();
        } else {
            progressDialog = ProgressDialog.show(CustomerDocuments.this, "", getText(R.string.uploading_file), true);
            uploadCinTask();
        }
    }

    private void selectOther(View v) {
        // Marks other as the target type for the next processed image.
        clearPickedFlags();
        otherPicked = true;
        showImageSourcePicker();
    }

    private void submitOther(View v) {
        // Guards the other Base64 in the same way before starting the upload task.
        if (otherBase64 == null || otherBase64.isEmpty() || otherBase64.equals("null")) {
            Toast.makeText(getApplication(), getText(R.string.first_choose_file), Toast.LENGTH_SHORT).show();
        } else {
            progressDialog = ProgressDialog.show(CustomerDocuments.this, "", getText(R.string.uploading_file), true);
            uploadOtherTask();
        }
    }

    private void downloadPanCard(View v) {
        // Builds the URL from serverPath plus the text after the last tilde with one more
        // character skipped. A Path of ~/Docs/a.jpg yields Docs/a.jpg. Without a tilde,
        // lastIndexOf returns -1 and only the first character is dropped.
        String fileUrl = ConfigForAPIURL.serverPath + panCardPath.substring(panCardPath.lastIndexOf("~") + 2);
        // The permission checked depends on the API level: READ_MEDIA_IMAGES from API 33 on,
        // READ_EXTERNAL_STORAGE below it. When the returned value is not PERMISSION_GRANTED,
        // Dexter asks first and the download starts only on a full grant.
        if (androidx.core.content.ContextCompat.checkSelfPermission(
                getApplication(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_MEDIA_IMAGES
                        : Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermissionThenDownload(fileUrl);
        } else {
            // Permission is already held, so AppUtils.downloadFile runs at once with the text KYC
            // Documents.
            AppUtils.downloadFile(this, fileUrl, "KYC Documents");
        }
    }

    private void downloadDrivingLicence(View v) {
        // Same URL rule and permission check as the PAN download, applied to drivingLicencePath.
        String fileUrl = ConfigForAPIURL.serverPath + drivingLicencePath.substring(drivingLicencePath.lastIndexOf("~") + 2);
        if (androidx.core.content.ContextCompat.checkSelfPermission(
                getApplication(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_MEDIA_IMAGES
                        : Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermissionThenDownload(fileUrl);
        } else {
            AppUtils.downloadFile(this, fileUrl, "KYC Documents");
        }
    }

    private void downloadServiceTax(View v) {
        // Same URL rule and permission check, applied to serviceTaxPath.
        String fileUrl = ConfigForAPIURL.serverPath + serviceTaxPath.substring(serviceTaxPath.lastIndexOf("~") + 2);
        if (androidx.core.content.ContextCompat.checkSelfPermission(
                getApplication(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_MEDIA_IMAGES
                        : Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermissionThenDownload(fileUrl);
        } else {
            AppUtils.downloadFile(this, fileUrl, "KYC Documents");
        }
    }

    private void downloadInvoice(View v) {
        // Same URL rule and permission check, applied to invoicePath.
        String fileUrl = ConfigForAPIURL.serverPath + invoicePath.substring(invoicePath.lastIndexOf("~") + 2);
        if (androidx.core.content.ContextCompat.checkSelfPermission(
                getApplication(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_MEDIA_IMAGES
                        : Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermissionThenDownload(fileUrl);
        } else {
            AppUtils.downloadFile(this, fileUrl, "KYC Documents");
        }
    }

    private void downloadFirmAddress(View v) {
        // Same URL rule and permission check, applied to firmAddressPath.
        String fileUrl = ConfigForAPIURL.serverPath + firmAddressPath.substring(firmAddressPath.lastIndexOf("~") + 2);
        if (androidx.core.content.ContextCompat.checkSelfPermission(
                getApplication(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_MEDIA_IMAGES
                        : Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermissionThenDownload(fileUrl);
        } else {
            AppUtils.downloadFile(this, fileUrl, "KYC Documents");
        }
    }

    private void downloadPhotoId(View v) {
        // Same URL rule and permission check, applied to photoIdPath.
        String fileUrl = ConfigForAPIURL.serverPath + photoIdPath.substring(photoIdPath.lastIndexOf("~") + 2);
        if (androidx.core.content.ContextCompat.checkSelfPermission(
                getApplication(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_MEDIA_IMAGES
                        : Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermissionThenDownload(fileUrl);
        } else {
            AppUtils.downloadFile(this, fileUrl, "KYC Documents");
        }
    }

    private void downloadCin(View v) {
        // Same URL rule and permission check, applied to cinPath.
        String fileUrl = ConfigForAPIURL.serverPath + cinPath.substring(cinPath.lastIndexOf("~") + 2);
        if (androidx.core.content.ContextCompat.checkSelfPermission(
                getApplication(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_MEDIA_IMAGES
                        : Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermissionThenDownload(fileUrl);
        } else {
            AppUtils.downloadFile(this, fileUrl, "KYC Documents");
        }
    }

    private void downloadOther(View v) {
        // Same URL rule and permission check, applied to otherPath.
        String fileUrl = ConfigForAPIURL.serverPath + otherPath.substring(otherPath.lastIndexOf("~") + 2);
        if (androidx.core.content.ContextCompat.checkSelfPermission(
                getApplication(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_MEDIA_IMAGES
                        : Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermissionThenDownload(fileUrl);
        } else {
            AppUtils.downloadFile(this, fileUrl, "KYC Documents");
        }
    }

    private void loadDocuments() {
        // Reuses the shared dialog when one exists and makes it non-cancelable. show is skipped
        // while the activity is finishing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(CustomerDocuments.this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!isFinishing()) {
            progressDialog.show();
        }
        // The session request is built from the stored login id and last login time. The reply's
        // IsValid and IsAuthorisedUser flags then decide which branch below runs.
        PreferenceStore preferenceStore = new PreferenceStore(CustomerDocuments.this);
        String loginId = preferenceStore.getLoginId();
        String lastLogin = preferenceStore.getLastLoginTime();
        RequestFactory factory = new RequestFactory();
        JsonObject requestBody = factory.createSessionRequest(loginId, lastLogin);
        ApiService apiService = ApiClient.getApiClient().create(ApiService.class);
        // Posts to allDocumentsByLoginId. The listener's onFailure override receives a Throwable when the
        // call fails; onResponse receives the response.
        apiService.postWithBody(ConfigForAPIURL.allDocumentsByLoginId, requestBody).enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onFailure(retrofit2.Call<JsonObject> call, Throwable throwable) {
                // Dismisses only when the activity is not finishing and the dialog is showing, so
                // a late callback leaves a closing screen alone.
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // Failure dialog: OK calls loadDocuments again and Cancel calls finishAffinity,
                // which finishes this activity and those below it in the task.
                final Dialog dialog = new Dialog(CustomerDocuments.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);
                final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
                final TextView tv_header = (TextView) dialog.findViewById(R.id.header);
                tv_header.setText(getString(R.string.error));
                tv_info.setText(getString(R.string.error_msg));
                final Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
                btnOk.setOnClickListener(v1 -> {
                    loadDocuments();
                    dialog.dismiss();
                });
                final Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                btnCancel.setOnClickListener(v -> finishAffinity());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // The body is decoded only when response.code() is 200; otherwise the error dialog in
                // the else branch is shown instead.
                JsonObject apiResponseBody = response.body();
                if (response.code() == 200) {
                    try {
                        RequestFactory factory = new RequestFactory();
                        JSONObject jsonObject = factory.decodeResponse(apiResponseBody);
                        // IsValid false shows only the server Message. IsValid true with
                        // IsAuthorisedUser false sends the user to the splash screen through
                        // AppUtils.restartToSplash and finishes the task.
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {

                                // Documents arrives as a string holding a JSON array, so it is
                                // parsed a second time here.
                                JSONArray documentsArr = new JSONArray(jsonObject.getString("Documents"));
                                for (int i = 0; i < documentsArr.length(); i++) {
                                    JSONObject documentsObj = documentsArr.getJSONObject(i);
                                    // Names are matched against the AppUtils type constants,
                                    // ignoring case. Unknown names are skipped. A repeated name
                                    // overwrites the earlier Path and Id, so the last entry wins.
                                    if(documentsObj.getString("Name").equalsIgnoreCase(AppUtils.PAN_CARD_TYPE)) {
                                        panCardPath = documentsObj.getString("Path");
                                        panCardId = documentsObj.getInt("Id");
                                        // Hides the pick-and-submit row and shows the
                                        // download-and-delete row for a type the server already
                                        // holds.
                                        panCardLayout.setVisibility(View.GONE);
                                        viewPanCardLayout.setVisibility(View.VISIBLE);
                                    } else if(documentsObj.getString("Name").equalsIgnoreCase(AppUtils.PHOTO_ID_PROOF_TYPE)) {
                                        photoIdPath = documentsObj.getString("Path");
                                        photoIdDocumentId = documentsObj.getInt("Id");
                                        photoIdLayout.setVisibility(View.GONE);
                                        viewPhotoIdLayout.setVisibility(View.VISIBLE);
                                    } else if(documentsObj.getString("Name").equalsIgnoreCase(AppUtils.SERVICE_TAX_TYPE)) {
                                        serviceTaxPath = documentsObj.getString("Path");
                                        serviceTaxDocumentId = documentsObj.getInt("Id");
                                        serviceTaxLayout.setVisibility(View.GONE);
                                        viewServiceTaxLayout.setVisibility(View.VISIBLE);
                                    } else if(documentsObj.getString("Name").equalsIgnoreCase(AppUtils.DRIVING_LICENCE_TYPE)) {
                                        drivingLicencePath = documentsObj.getString("Path");
                                        drivingLicenceDocumentId = documentsObj.getInt("Id");
                                        drivingLicenceLayout.setVisibility(View.GONE);
                                        viewDrivingLicenceLayout.setVisibility(View.VISIBLE);
                                    } else if(documentsObj.getString("Name").equalsIgnoreCase(AppUtils.INVOICE_COPY_TYPE)) {
                                        invoicePath = documentsObj.getString("Path");
                                        invoiceDocumentId = documentsObj.getInt("Id");
                                        invoiceLayout.setVisibility(View.GONE);
                                        viewInvoiceLayout.setVisibility(View.VISIBLE);
                                    } else if(documentsObj.getString("Name").equalsIgnoreCase(AppUtils.FIRM_ADDRESS_PROOF_TYPE)) {
                                        firmAddressPath = documentsObj.getString("Path");
                                        firmAddressDocumentId = documentsObj.getInt("Id");
                                        firmAddressLayout.setVisibility(View.GONE);
                                        viewFirmAddressLayout.setVisibility(View.VISIBLE);
                                    } else if(documentsObj.getString("Name").equalsIgnoreCase(AppUtils.CIN_COPY_TYPE)) {
                                        cinPath = documentsObj.getString("Path");
                                        cinDocumentId = documentsObj.getInt("Id");
                                        cinLayout.setVisibility(View.GONE);
                                        viewCinLayout.setVisibility(View.VISIBLE);
                                    } else if(documentsObj.getString("Name").equalsIgnoreCase(AppUtils.OTHER_TYPE)) {
                                        otherPath = documentsObj.getString("Path");
                                        otherDocumentId = documentsObj.getInt("Id");
                                        otherLayout.setVisibility(View.GONE);
                                        viewOtherLayout.setVisibility(View.VISIBLE);
                                    }

                                }
                            } else {
                                // The splash restart is started before the toast and
                                // finishAffinity, so the task is cleared while the new screen
                                // launches.
                                AppUtils.restartToSplash(CustomerDocuments.this);
                                Toast.makeText(CustomerDocuments.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(CustomerDocuments.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any JSON error, such as a missing key, is only printed; the dialog is
                        // already gone and the screen stays as it is.
                        e.printStackTrace();
                    }
                } else {
                    final Dialog dialog = new Dialog(CustomerDocuments.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
                    final TextView tv_header = (TextView) dialog.findViewById(R.id.header);
                    // The header joins response.message() and response.code() with a dash. OK retries the
                    // load and Cancel finishes the task.
                    tv_header.setText(response.message() + " - " + response.code());
                    tv_info.setText(getString(R.string.error_msg));
                    final Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
                    btnOk.setOnClickListener(v1 -> {
                        loadDocuments();
                        dialog.dismiss();
                    });
                    final Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(v -> finishAffinity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

        });
    }

    private void openAppSettings() {
        // Opens the system details page for this package, addressed by a package URI, where
        // permissions that were permanently denied can be granted again.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private void showPermissionRationale() {
        // Explains why access is needed and offers Go to settings or Cancel. It is reached after a
        // permanent denial or any Dexter error.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.need_permissions));
        builder.setMessage(getString(R.string.this_app_needs_to_permission));

        builder.setPositiveButton(
                getString(R.string.go_to_settings),
                this::onGoToSettingsClicked
        );

        builder.setNegativeButton(
                getString(R.string.cancel),
                CustomerDocuments::onPermissionDialogCancelled
        );

        builder.show();
    }

    private  void requestPhotoPermissions(final boolean useCamera) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The gallery does not need the camera, so only the camera asks for it.
            Dexter.withContext(this)
                    .withPermissions(useCamera
                            ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA}
                            : new String[]{Manifest.permission.READ_MEDIA_IMAGES}
                    )
                    .withListener(new MultiplePermissionsListener() {

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // The two checks are independent: a partial grant with no permanent
                            // denial does nothing further and leaves the user on the screen.
                            if (report.areAllPermissionsGranted()) {
                                if (useCamera) {
                                    launchCamera();
                                } else {
                                    openGallery();
                                }
                            }

                            // A permanent denial can only be reversed in settings, hence the
                            // rationale dialog with its settings shortcut.
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showPermissionRationale();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(
                                List<PermissionRequest> permissions,
                                PermissionToken token
                        ) {
                            // Continues straight to the system prompt without first showing an
                            // explanation of its own.
                            token.continuePermissionRequest();
                        }
                    })
                    .withErrorListener(this::onMediaPermissionError)
                    .onSameThread()
                    .check();

        } else {

            // Legacy path: the same flow, with READ and WRITE_EXTERNAL_STORAGE in place of
            // READ_MEDIA_IMAGES.
            Dexter.withContext(this)
                    .withPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    )
                    .withListener(new MultiplePermissionsListener() {

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                if (useCamera) {
                                    launchCamera();
                                } else {
                                    openGallery();
                                }
                            }

                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showPermissionRationale();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(
                                List<PermissionRequest> permissions,
                                PermissionToken token
                        ) {
                            token.continuePermissionRequest();
                        }
                    })
                    .withErrorListener(this::onLegacyPhotoPermissionError)
                    .onSameThread()
                    .check();
        }
    }
    private void requestStoragePermissionThenDownload(String filePath) {
        // Requests read access suited to the API level and downloads filePath once everything is
        // granted. A refusal that is not permanent ends silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withContext(this)
                    .withPermissions(
                            Manifest.permission.READ_MEDIA_IMAGES
                    )
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {

                            if (report.areAllPermissionsGranted()) {
                                AppUtils.downloadFile(
                                        CustomerDocuments.this,
                                        filePath,
                                        "KYC Documents"
                                );
                            }

                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showPermissionRationale();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(
                                List<PermissionRequest> permissions,
                                PermissionToken token
                        ) {
                            token.continuePermissionRequest();
                        }
                    })
                    .withErrorListener(this::onDownloadPermissionError)
                    .onSameThread()
                    .check();

        } else {
            // Below API 33, both external storage permissions must be granted before the download
            // starts.
            Dexter.withContext(this)
                    .withPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {

                            if (report.areAllPermissionsGranted()) {
                                AppUtils.downloadFile(
                                        CustomerDocuments.this,
                                        filePath,
                                        "KYC Documents"
                                );
                            }

                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showPermissionRationale();
                            }
                        }
                        @Override
                        public void onPermissionRationaleShouldBeShown(
                                List<PermissionRequest> permissions,
                                PermissionToken token
                        ) {
                            token.continuePermissionRequest();
                        }
                    })
                    .withErrorListener(this::onLegacyDownloadPermissionError)
                    .onSameThread()
                    .check();
        }
    }
    private void openGallery() {
        // ACTION_PICK on the external images collection; the chosen URI returns to
        // onActivityResult under GALLERY_REQUEST.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, GALLERY_REQUEST);
    }
    private void launchCamera() {
        Intent intent;
        Uri photoUri;

        // From API 23 the camera writes to image.jpg under the files dir, shared through a
        // FileProvider URI. The authority string must match a provider declared for the app, or
        // getUriForFile throws. onActivityResult rebuilds this same path rather than reading it
        // from a field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File path = new File(getFilesDir(), "Sample User/path");
            if (!path.exists()) {
                path.mkdirs();
            }

            File file = new File(path, "image.jpg");
            photoUri = FileProvider.getUriForFile(
                    this,
                    "com.prilano.bjpynr.provider",
                    file
            );

        } else {
            // Below API 23 a plain file URI is used and kept in cameraImageUri, which
            // onActivityResult later resolves through FileUtils2.
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            photoUri = Uri.fromFile(
                    new File(Environment.getExternalStorageDirectory(), "my_images")
            );
            cameraImageUri = photoUri;
        }

        // EXTRA_OUTPUT makes the camera save the full image at photoUri instead of returning a
        // small thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, CAMERA_REQUEST);
    }
    private void showImageSourcePicker() {
        // Offers three choices: take a photo, choose from the gallery, or cancel. A choice whose
        // permissions are already held opens at once; otherwise requestPhotoPermissions asks for
        // them and opens the chosen source only on a full grant.
        final CharSequence[] items = {
                getString(R.string.take_photo),
                getString(R.string.choose_frome_gallery),
                getString(R.string.cancel)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_photo));

        builder.setItems(items, (dialog, item) -> {

            boolean requestCamera;

            // Items are told apart by comparing their shown text with the string resources, and
            // take_photo is checked first.
            if (items[item].equals(getString(R.string.take_photo))) {

                // The camera needs both CAMERA and the media read permission for this API level,
                // matching what requestPhotoPermissions asks for.
                int cameraPermission =
                        androidx.core.content.ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA);

                int mediaPermission =
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                ? androidx.core.content.ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES)
                                : androidx.core.content.ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);

                if (cameraPermission == PackageManager.PERMISSION_GRANTED &&
                        mediaPermission == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                    // return skips the permission request at the end of the listener.
                    return;
                }
                requestCamera = true;

            } else if (items[item].equals(getString(R.string.choose_frome_gallery))) {

                // The gallery needs WRITE_EXTERNAL_STORAGE and the media read permission. If
                // either is missing, the request below runs with requestCamera false.
                int writePermission =
                        androidx.core.content.ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                int mediaPermission =
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                ? androidx.core.content.ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES)
                                : androidx.core.content.ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);

                if (writePermission == PackageManager.PERMISSION_GRANTED &&
                        mediaPermission == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                    return;
                }
                requestCamera = false;

            } else {
                // Cancel closes the picker, and any other item does nothing. Either way the Picked
                // flag set before the picker opened stays set until the next selection.
                if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
                return;
            }

            // Reached only when a permission for the chosen source is missing.
            requestPhotoPermissions(requestCamera);
        });

        builder.show();
    }
    private void onMediaPermissionError(DexterError error) {
        // An error while requesting photo permissions on API 33 or later falls back to the
        // rationale dialog.
        showPermissionRationale();
    }
    private void onLegacyPhotoPermissionError(DexterError error) {
        // The same fallback for the photo request below API 33.
        showPermissionRationale();
    }
    private void onDownloadPermissionError(DexterError error) {
        // The same fallback when the download request fails on API 33 or later.
        showPermissionRationale();
    }
    private void onLegacyDownloadPermissionError(DexterError error) {
        // The same fallback when the download request fails below API 33.
        showPermissionRationale();
    }
    private void onGoToSettingsClicked(DialogInterface dialog, int which) {
        // Cancels the rationale dialog before leaving for the settings page.
        dialog.cancel();
        openAppSettings();
    }
    private static void onPermissionDialogCancelled(DialogInterface dialog, int which) {
        // Static, since it needs only the dialog it is given.
        dialog.cancel();
    }
    private void deleteDocument(int documentId) {
        // Sends one document id and the session fields to oneDeleteDocument. On an authorised
        // success it shows the server message and recreates the activity, which runs onCreate and
        // loads the list again. Failures offer a retry that calls this method with the same id.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(CustomerDocuments.this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if(!isFinishing()) {
            progressDialog.show();
        }
        PreferenceStore preferenceStore = new PreferenceStore(CustomerDocuments.this);
        String loginId = preferenceStore.getLoginId();
        String lastLogin = preferenceStore.getLastLoginTime();

        RequestFactory factory = new RequestFactory();
        // The id is sent exactly as passed, including 0.
        JsonObject requestBody = factory.createDocumentRequest(loginId, lastLogin, documentId);
        ApiService apiService = ApiClient.getApiClient().create(ApiService.class);
        apiService.postWithBody(ConfigForAPIURL.oneDeleteDocument, requestBody).enqueue(new retrofit2.Callback<JsonObject>() {
            // Failure dialog: OK repeats the delete with the same documentId and Cancel finishes
            // the task.
            @Override
            public void onFailure(retrofit2.Call<JsonObject> call, Throwable throwable) {
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                final Dialog dialog = new Dialog(CustomerDocuments.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);
                final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
                final TextView tv_header = (TextView) dialog.findViewById(R.id.header);
                tv_header.setText(getString(R.string.error));
                tv_info.setText(getString(R.string.error_msg));
                final Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
                btnOk.setOnClickListener(v1 -> {
                    deleteDocument(documentId);
                    dialog.dismiss();
                });
                final Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                btnCancel.setOnClickListener(v -> finishAffinity());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                JsonObject apiResponseBody = response.body();
                // Only when response.code() equals 200 is the reply decoded; any other value shows
                // the retry dialog below.
                if (response.code() == 200) {
                    try {
                        RequestFactory factory = new RequestFactory();
                        JSONObject jsonObject = factory.decodeResponse(apiResponseBody);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                Toast.makeText(CustomerDocuments.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                // recreate drops all instance state, including Base64 not yet
                                // submitted for other types. Static fields such as the three
                                // static extensions and the Picked flags carry over.
                                recreate();
                            } else {
                                // An unauthorised session sends the user to the splash screen and
                                // finishes the whole task.
                                AppUtils.restartToSplash(CustomerDocuments.this);
                                Toast.makeText(CustomerDocuments.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(CustomerDocuments.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A decoding error is only printed and the screen stays unchanged.
                        e.printStackTrace();
                    }
                } else {
                    final Dialog dialog = new Dialog(CustomerDocuments.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
                    final TextView tv_header = (TextView) dialog.findViewById(R.id.header);
                    // Same header format as in loadDocuments; OK resends this delete.
                    tv_header.setText(response.message() + " - " + response.code());
                    tv_info.setText(getString(R.string.error_msg));
                    final Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
                    btnOk.setOnClickListener(v1 -> {
                        deleteDocument(documentId);
                        dialog.dismiss();
                    });
                    final Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(v -> finishAffinity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Used by the offline dialog from deletePanCardIfOnline. It closes that dialog and sends the
     * delete without checking the network again.
     */
    private void retryDeletePanCard(Dialog dialog, View v) {
        dialog.dismiss();
        deleteDocument(panCardId);
    }

    /**
     * No button of the PAN confirmation: only dismisses.
     */
    private static void cancelPanCardDelete(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void retryDeleteServiceTax(Dialog dialog, View v) {
        // Offline retry for the service tax delete, without a second network check.
        dialog.dismiss();
        deleteDocument(serviceTaxDocumentId);
    }

    private static void cancelServiceTaxDelete(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void retryDeleteDrivingLicence(Dialog dialog, View v) {
        // Offline retry for the driving licence delete, without a second network check.
        dialog.dismiss();
        deleteDocument(drivingLicenceDocumentId);
    }

    private static void cancelDrivingLicenceDelete(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void retryDeleteInvoice(Dialog dialog, View v) {
        // Offline retry for the invoice delete, without a second network check.
        dialog.dismiss();
        deleteDocument(invoiceDocumentId);
    }

    private static void cancelInvoiceDelete(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void retryDeleteFirmAddress(Dialog dialog, View v) {
        // Offline retry for the firm address delete, without a second network check.
        dialog.dismiss();
        deleteDocument(firmAddressDocumentId);
    }

    private static void cancelFirmAddressDelete(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void retryDeletePhotoId(Dialog dialog, View v) {
        // Offline retry for the photo ID delete, without a second network check.
        dialog.dismiss();
        deleteDocument(photoIdDocumentId);
    }

    private static void cancelPhotoIdDelete(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void retryDeleteCin(Dialog dialog, View v) {
        // Offline retry for the CIN delete, without a second network check.
        dialog.dismiss();
        deleteDocument(cinDocumentId);
    }

    private static void cancelCinDelete(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void retryDeleteOther(Dialog dialog, View v) {
        // Offline retry for the other-document delete, without a second network check.
        dialog.dismiss();
        deleteDocument(otherDocumentId);
    }

    private static void cancelOtherDelete(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void confirmDeletePanCard(View v) {
        // Builds a confirmation from delete_document_popup. Unlike the error dialogs, it stays
        // cancelable by back or outside taps. Yes goes to deletePanCardIfOnline, which also closes
        // this dialog; No only dismisses it.
        final Dialog dialog = new Dialog(CustomerDocuments.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_document_popup);
        final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
        tv_info.setText(R.string.sure_to_delete);
        final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(v1 -> deletePanCardIfOnline(dialog, v1));
        final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(v12 -> cancelPanCardDelete(dialog, v12));
        dialog.show();
    }

    private void confirmDeleteServiceTax(View v) {
        // Same confirmation for service tax; Yes leads to deleteServiceTaxIfOnline.
        final Dialog dialog = new Dialog(CustomerDocuments.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_document_popup);
        final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
        tv_info.setText(R.string.sure_to_delete);
        final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(v1 -> deleteServiceTaxIfOnline(dialog, v1));
        final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(v12 -> cancelServiceTaxDelete(dialog, v12));
        dialog.show();
    }

    private void confirmDeleteDrivingLicence(View v) {
        // Same confirmation for driving licence; Yes leads to deleteDrivingLicenceIfOnline.
        final Dialog dialog = new Dialog(CustomerDocuments.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_document_popup);
        final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
        tv_info.setText(R.string.sure_to_delete);
        final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(v1 -> deleteDrivingLicenceIfOnline(dialog, v1));
        final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(v12 -> cancelDrivingLicenceDelete(dialog, v12));
        dialog.show();
    }

    private void confirmDeleteInvoice(View v) {
        // Same confirmation for invoice copy; Yes leads to deleteInvoiceIfOnline.
        final Dialog dialog = new Dialog(CustomerDocuments.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_document_popup);
        final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
        tv_info.setText(R.string.sure_to_delete);
        final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(v1 -> deleteInvoiceIfOnline(dialog, v1));
        final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(v12 -> cancelInvoiceDelete(dialog, v12));
        dialog.show();
    }

    private void confirmDeleteFirmAddress(View v) {
        // Same confirmation for firm address proof; Yes leads to deleteFirmAddressIfOnline.
        final Dialog dialog = new Dialog(CustomerDocuments.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_document_popup);
        final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
        tv_info.setText(R.string.sure_to_delete);
        final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(v1 -> deleteFirmAddressIfOnline(dialog, v1));
        final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(v12 -> cancelFirmAddressDelete(dialog, v12));
        dialog.show();
    }

    private void confirmDeletePhotoId(View v) {
        // Same confirmation for photo ID; Yes leads to deletePhotoIdIfOnline.
        final Dialog dialog = new Dialog(CustomerDocuments.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_document_popup);
        final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
        tv_info.setText(R.string.sure_to_delete);
        final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(v1 -> deletePhotoIdIfOnline(dialog, v1));
        final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(v12 -> cancelPhotoIdDelete(dialog, v12));
        dialog.show();
    }

    private void confirmDeleteCin(View v) {
        // Same confirmation for CIN copy; Yes leads to deleteCinIfOnline.
        final Dialog dialog = new Dialog(CustomerDocuments.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_document_popup);
        final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
        tv_info.setText(R.string.sure_to_delete);
        final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(v1 -> deleteCinIfOnline(dialog, v1));
        final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(v12 -> cancelCinDelete(dialog, v12));
        dialog.show();
    }

    private void confirmDeleteOther(View v) {
        // Same confirmation for the other document; Yes leads to deleteOtherIfOnline.
        final Dialog dialog = new Dialog(CustomerDocuments.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_document_popup);
        final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
        tv_info.setText(R.string.sure_to_delete);
        final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(v1 -> deleteOtherIfOnline(dialog, v1));
        final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(v12 -> cancelOtherDelete(dialog, v12));
        dialog.show();
    }

    private void deleteInvoiceIfOnline(Dialog dialog, View v) {
        // Checks the network at the moment of the tap. Online, it deletes invoiceDocumentId at
        // once; offline, it shows a dialog whose only button retries through retryDeleteInvoice.
        if(AppUtils.isNetworkAvailable(CustomerDocuments.this)) {
            deleteDocument(invoiceDocumentId);
        } else {
            final Dialog dialog1 = new Dialog(CustomerDocuments.this);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.dialog_demo);
            final TextView tv_info1 = (TextView) dialog1.findViewById(R.id.dialog_info);
            final TextView tv_header1 = (TextView) dialog1.findViewById(R.id.header);
            tv_header1.setText(getString(R.string.internet_error));
            tv_info1.setText(getString(R.string.internet_error_msg));
            final Button btnOk1 = (Button) dialog1.findViewById(R.id.dialog_ok);
            btnOk1.setOnClickListener(v2 -> retryDeleteInvoice(dialog1, v2));
            final Button btnCancel1 = (Button) dialog1.findViewById(R.id.dialog_cancel);
            btnCancel1.setVisibility(View.GONE);
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);
            dialog1.show();
        }
        // The confirmation dialog is dismissed on both branches.
        dialog.dismiss();
    }

    private void deleteOtherIfOnline(Dialog dialog, View v) {
        // Same online check and offline retry dialog, for otherDocumentId.
        if(AppUtils.isNetworkAvailable(CustomerDocuments.this)) {
            deleteDocument(otherDocumentId);
        } else {
            final Dialog dialog1 = new Dialog(CustomerDocuments.this);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.dialog_demo);
            final TextView tv_info1 = (TextView) dialog1.findViewById(R.id.dialog_info);
            final TextView tv_header1 = (TextView) dialog1.findViewById(R.id.header);
            tv_header1.setText(getString(R.string.internet_error));
            tv_info1.setText(getString(R.string.internet_error_msg));
            final Button btnOk1 = (Button) dialog1.findViewById(R.id.dialog_ok);
            btnOk1.setOnClickListener(v2 -> retryDeleteOther(dialog1, v2));
            final Button btnCancel1 = (Button) dialog1.findViewById(R.id.dialog_cancel);
            btnCancel1.setVisibility(View.GONE);
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);
            dialog1.show();
        }
        dialog.dismiss();
    }

    private void deleteCinIfOnline(Dialog dialog, View v) {
        // Same online check and offline retry dialog, for cinDocumentId.
        if(AppUtils.isNetworkAvailable(CustomerDocuments.this)) {
            deleteDocument(cinDocumentId);
        } else {
            final Dialog dialog1 = new Dialog(CustomerDocuments.this);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.dialog_demo);
            final TextView tv_info1 = (TextView) dialog1.findViewById(R.id.dialog_info);
            final TextView tv_header1 = (TextView) dialog1.findViewById(R.id.header);
            tv_header1.setText(getString(R.string.internet_error));
            tv_info1.setText(getString(R.string.internet_error_msg));
            final Button btnOk1 = (Button) dialog1.findViewById(R.id.dialog_ok);
            btnOk1.setOnClickListener(v2 -> retryDeleteCin(dialog1, v2));
            final Button btnCancel1 = (Button) dialog1.findViewById(R.id.dialog_cancel);
            btnCancel1.setVisibility(View.GONE);
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);
            dialog1.show();
        }
        dialog.dismiss();
    }

    private void deletePhotoIdIfOnline(Dialog dialog, View v) {
        // Same online check and offline retry dialog, for photoIdDocumentId.
        if(AppUtils.isNetworkAvailable(CustomerDocuments.this)) {
            deleteDocument(photoIdDocumentId);
        } else {
            final Dialog dialog1 = new Dialog(CustomerDocuments.this);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.dialog_demo);
            final TextView tv_info1 = (TextView) dialog1.findViewById(R.id.dialog_info);
            final TextView tv_header1 = (TextView) dialog1.findViewById(R.id.header);
            tv_header1.setText(getString(R.string.internet_error));
            tv_info1.setText(getString(R.string.internet_error_msg));
            final Button btnOk1 = (Button) dialog1.findViewById(R.id.dialog_ok);
            btnOk1.setOnClickListener(v2 -> retryDeletePhotoId(dialog1, v2));
            final Button btnCancel1 = (Button) dialog1.findViewById(R.id.dialog_cancel);
            btnCancel1.setVisibility(View.GONE);
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);
            dialog1.show();
        }
        dialog.dismiss();
    }

    private void deleteFirmAddressIfOnline(Dialog dialog, View v) {
        // Same online check and offline retry dialog, for firmAddressDocumentId.
        if(AppUtils.isNetworkAvailable(CustomerDocuments.this)) {
            deleteDocument(firmAddressDocumentId);
        } else {
            final Dialog dialog1 = new Dialog(CustomerDocuments.this);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.dialog_demo);
            final TextView tv_info1 = (TextView) dialog1.findViewById(R.id.dialog_info);
            final TextView tv_header1 = (TextView) dialog1.findViewById(R.id.header);
            tv_header1.setText(getString(R.string.internet_error));
            tv_info1.setText(getString(R.string.internet_error_msg));
            final Button btnOk1 = (Button) dialog1.findViewById(R.id.dialog_ok);
            btnOk1.setOnClickListener(v2 -> retryDeleteFirmAddress(dialog1, v2));
            final Button btnCancel1 = (Button) dialog1.findViewById(R.id.dialog_cancel);
            btnCancel1.setVisibility(View.GONE);
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);
            dialog1.show();
        }
        dialog.dismiss();
    }

    private void uploadDocument(String extension, String base64, String uploadPath, String documentType) {
        // Builds the upload body from the session fields, the upload path and type passed in, and a
        // generated file name, then posts it to uploadFile. Each retry regenerates the name from
        // the current time.
        PreferenceStore preferenceStore = new PreferenceStore(CustomerDocuments.this);
        String loginId = preferenceStore.getLoginId();
        String lastLogin = preferenceStore.getLastLoginTime();
        // The name is DOC_, the login id, an underscore, the time as dd.MM.yyyy_HH.mm.ss, then the
        // extension. Login id 42 with .jpg gives DOC_42_ followed by the formatted time and .jpg.
        // Because the time goes only to the second, two uploads within one second share a name.
        String blobStorageFileName = "DOC_" + loginId + "_" + new SimpleDateFormat("dd.MM.yyyy_HH.mm.ss").format(new Date()) + extension;
        RequestFactory factory = new RequestFactory();
        JsonObject requestBody = factory.createDocumentUploadRequest(loginId, lastLogin, uploadPath, documentType, blobStorageFileName);
        // The Base64 text, not raw bytes, is passed to addProperty under the key FileByteArray after the
        // factory call.
        requestBody.addProperty("FileByteArray", base64);

        ApiService apiService = ApiClient.getApiClient().create(ApiService.class);
        apiService.postWithBody(ConfigForAPIURL.uploadFile, requestBody).enqueue(new retrofit2.Callback<JsonObject>() {
            // Failure dialog: OK resends the same extension, Base64, upload path and type, and Cancel
            // finishes the task.
            @Override
            public void onFailure(retrofit2.Call<JsonObject> call, Throwable throwable) {
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                final Dialog dialog = new Dialog(CustomerDocuments.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_demo);
                final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
                final TextView tv_header = (TextView) dialog.findViewById(R.id.header);
                tv_header.setText(getString(R.string.error));
                tv_info.setText(getString(R.string.error_msg));
                final Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
                btnOk.setOnClickListener(v1 -> {
                    uploadDocument(extension, base64, uploadPath, documentType);
                    dialog.dismiss();
                });
                final Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                btnCancel.setOnClickListener(v -> finishAffinity());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                JsonObject apiResponseBody = response.body();
                // Only when response.code() equals 200 is the reply decoded; any other value shows
                // the retry dialog below.
                if (response.code() == 200) {
                    try {
                        RequestFactory factory = new RequestFactory();
                        JSONObject jsonObject = factory.decodeResponse(apiResponseBody);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // Recreating runs loadDocuments again, so a type the server now
                                // holds can move to its view row. The toast is still made with
                                // this activity as its context.
                                recreate();
                                Toast.makeText(CustomerDocuments.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                            } else {
                                // An unauthorised session sends the user to the splash screen and
                                // finishes the task.
                                AppUtils.restartToSplash(CustomerDocuments.this);
                                Toast.makeText(CustomerDocuments.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(CustomerDocuments.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    final Dialog dialog = new Dialog(CustomerDocuments.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
                    final TextView tv_header = (TextView) dialog.findViewById(R.id.header);
                    // Same header format as the other handlers; OK resends the same upload.
                    tv_header.setText(response.message() + " - " + response.code());
                    tv_info.setText(getString(R.string.error_msg));
                    final Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
                    btnOk.setOnClickListener(v1 -> {
                        uploadDocument(extension, base64, uploadPath, documentType);
                        dialog.dismiss();
                    });
                    final Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(v -> finishAffinity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
    }

    private void uploadPanCardTask() {
        // Runs on the main thread, called by submitPanCard. Online, it uploads the PAN image;
        // offline, it shows a dialog whose OK calls retryUploadPanCard.
        if(AppUtils.isNetworkAvailable(CustomerDocuments.this)) {
            uploadDocument(panCardExtension, panCardBase64, AppUtils.UPLOAD_BASE_PATH, AppUtils.PAN_CARD_TYPE);
        } else {
            final Dialog dialog = new Dialog(CustomerDocuments.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_demo);
            final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
            final TextView tv_header = (TextView) dialog.findViewById(R.id.header);
            tv_header.setText(getString(R.string.internet_error));
            tv_info.setText(getString(R.string.internet_error_msg));
            final Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
            btnOk.setOnClickListener(v1 -> retryUploadPanCard(dialog, v1));
            final Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
            btnCancel.setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void uploadServiceTaxTask() {
        // Service tax upload task, started by submitServiceTax, with the same online branch and
        // offline dialog.
        if(AppUtils.isNetworkAvailable(CustomerDocuments.this)) {
            uploadDocument(serviceTaxExtension, serviceTaxBase64, AppUtils.UPLOAD_BASE_PATH, AppUtils.SERVICE_TAX_TYPE);
        } else {
            final Dialog dialog = new Dialog(CustomerDocuments.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_demo);
            final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
            final TextView tv_header = (TextView) dialog.findViewById(R.id.header);
            tv_header.setText(getString(R.string.internet_error));
            tv_info.setText(getString(R.string.internet_error_msg));
            final Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
            btnOk.setOnClickListener(v1 -> retryUploadServiceTax(dialog, v1));
            final Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
            btnCancel.setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }
    private void uploadDrivingLicenceTask() {
        // Driving licence upload task, with the same online branch and offline dialog.
        if(AppUtils.isNetworkAvailable(CustomerDocuments.this)) {
            uploadDocument(drivingLicenceExtension, drivingLicenceBase64, AppUtils.UPLOAD_BASE_PATH, AppUtils.DRIVING_LICENCE_TYPE);
        } else {
            final Dialog dialog = new Dialog(CustomerDocuments.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_demo);
            final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
            final TextView tv_header = (TextView) dialog.findViewById(R.id.header);
            tv_header.setText(getString(R.string.internet_error));
            tv_info.setText(getString(R.string.internet_error_msg));
            final Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
            btnOk.setOnClickListener(v1 -> retryUploadDrivingLicence(dialog, v1));
            final Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
            btnCancel.setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void uploadInvoiceTask() {
        // Invoice copy upload task, with the same online branch and offline dialog.
        if(AppUtils.isNetworkAvailable(CustomerDocuments.this)) {
            uploadDocument(invoiceExtension, invoiceBase64, AppUtils.UPLOAD_BASE_PATH, AppUtils.INVOICE_COPY_TYPE);
        } else {
            final Dialog dialog = new Dialog(CustomerDocuments.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_demo);
            final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
            final TextView tv_header = (TextView) dialog.findViewById(R.id.header);
            tv_header.setText(getString(R.string.internet_error));
            tv_info.setText(getString(R.string.internet_error_msg));
            final Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
            btnOk.setOnClickListener(v1 -> retryUploadInvoice(dialog, v1));
            final Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
            btnCancel.setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void uploadFirmAddressTask() {
        // Firm address proof upload task, with the same online branch and offline dialog.
        if(AppUtils.isNetworkAvailable(CustomerDocuments.this)) {
            uploadDocument(firmAddressExtension, firmAddressBase64, AppUtils.UPLOAD_BASE_PATH, AppUtils.FIRM_ADDRESS_PROOF_TYPE);
        } else {
            final Dialog dialog = new Dialog(CustomerDocuments.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_demo);
            final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
            final TextView tv_header = (TextView) dialog.findViewById(R.id.header);
            tv_header.setText(getString(R.string.internet_error));
            tv_info.setText(getString(R.string.internet_error_msg));
            final Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
            btnOk.setOnClickListener(v1 -> retryUploadFirmAddress(dialog, v1));
            final Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
            btnCancel.setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void uploadPhotoIdTask() {
        // Photo ID upload task, with the same online branch and offline dialog.
        if(AppUtils.isNetworkAvailable(CustomerDocuments.this)) {
            uploadDocument(photoIdExtension, photoIdBase64, AppUtils.UPLOAD_BASE_PATH, AppUtils.PHOTO_ID_PROOF_TYPE);
        } else {
            final Dialog dialog = new Dialog(CustomerDocuments.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_demo);
            final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
            final TextView tv_header = (TextView) dialog.findViewById(R.id.header);
            tv_header.setText(getString(R.string.internet_error));
            tv_info.setText(getString(R.string.internet_error_msg));
            final Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
            btnOk.setOnClickListener(v1 -> retryUploadPhotoId(dialog, v1));
            final Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
            btnCancel.setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void uploadCinTask() {
        // CIN copy upload task, with the same online branch and offline dialog.
        if(AppUtils.isNetworkAvailable(CustomerDocuments.this)) {
            uploadDocument(cinExtension, cinBase64, AppUtils.UPLOAD_BASE_PATH, AppUtils.CIN_COPY_TYPE);
        } else {
            final Dialog dialog = new Dialog(CustomerDocuments.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_demo);
            final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
            final TextView tv_header = (TextView) dialog.findViewById(R.id.header);
            tv_header.setText(getString(R.string.internet_error));
            tv_info.setText(getString(R.string.internet_error_msg));
            final Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
            btnOk.setOnClickListener(v1 -> retryUploadCin(dialog, v1));
            final Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
            btnCancel.setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void uploadOtherTask() {
        // Other-document upload task, with the same online branch and offline dialog.
        if(AppUtils.isNetworkAvailable(CustomerDocuments.this)) {
            uploadDocument(otherExtension, otherBase64, AppUtils.UPLOAD_BASE_PATH, AppUtils.OTHER_TYPE);
        } else {
            final Dialog dialog = new Dialog(CustomerDocuments.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_demo);
            final TextView tv_info = (TextView) dialog.findViewById(R.id.dialog_info);
            final TextView tv_header = (TextView) dialog.findViewById(R.id.header);
            tv_header.setText(getString(R.string.internet_error));
            tv_info.setText(getString(R.string.internet_error_msg));
            final Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
            btnOk.setOnClickListener(v1 -> retryUploadOther(dialog, v1));
            final Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
            btnCancel.setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void retryUploadPanCard(Dialog dialog, View v) {
        // Closes the offline dialog and retries with the fields as they are now; the network is
        // not checked again.
        dialog.dismiss();
        uploadDocument(panCardExtension, panCardBase64, AppUtils.UPLOAD_BASE_PATH, AppUtils.PAN_CARD_TYPE);
    }

    private void retryUploadServiceTax(Dialog dialog, View v) {
        // Service tax retry, using the current extension and Base64.
        dialog.dismiss();
        uploadDocument(serviceTaxExtension, serviceTaxBase64, AppUtils.UPLOAD_BASE_PATH, AppUtils.SERVICE_TAX_TYPE);
    }

    private void retryUploadDrivingLicence(Dialog dialog, View v) {
        // Driving licence retry, using the current extension and Base64.
        dialog.dismiss();
        uploadDocument(drivingLicenceExtension, drivingLicenceBase64, AppUtils.UPLOAD_BASE_PATH, AppUtils.DRIVING_LICENCE_TYPE);
    }

    private void retryUploadInvoice(Dialog dialog, View v) {
        // Invoice retry, using the current extension and Base64.
        dialog.dismiss();
        uploadDocument(invoiceExtension, invoiceBase64, AppUtils.UPLOAD_BASE_PATH, AppUtils.INVOICE_COPY_TYPE);
    }

    private void retryUploadFirmAddress(Dialog dialog, View v) {
        // Firm address retry, using the current extension and Base64.
        dialog.dismiss();
        uploadDocument(firmAddressExtension, firmAddressBase64, AppUtils.UPLOAD_BASE_PATH, AppUtils.FIRM_ADDRESS_PROOF_TYPE);
    }

    private void retryUploadPhotoId(Dialog dialog, View v) {
        // Photo ID retry, using the current extension and Base64.
        dialog.dismiss();
        uploadDocument(photoIdExtension, photoIdBase64, AppUtils.UPLOAD_BASE_PATH, AppUtils.PHOTO_ID_PROOF_TYPE);
    }

    private void retryUploadCin(Dialog dialog, View v) {
        // CIN retry, using the current extension and Base64.
        dialog.dismiss();
        uploadDocument(cinExtension, cinBase64, AppUtils.UPLOAD_BASE_PATH, AppUtils.CIN_COPY_TYPE);
    }

    private void retryUploadOther(Dialog dialog, View v) {
        // Other-document retry, using the current extension and Base64.
        dialog.dismiss();
        uploadDocument(otherExtension, otherBase64, AppUtils.UPLOAD_BASE_PATH, AppUtils.OTHER_TYPE);
    }

    private void retryLoadDocuments(Dialog dialog, View view) {
        // OK handler of the offline dialog shown by onCreate; it loads again without a fresh
        // network check.
        dialog.dismiss();
        loadDocuments();
    }
    private void deletePanCardIfOnline(Dialog dialog, View v) {
        // Checks the network on Yes. Online, it deletes panCardId; offline, it shows a dialog
        // whose only button goes to retryDeletePanCard. The confirmation is dismissed either way.
        if(AppUtils.isNetworkAvailable(CustomerDocuments.this)) {
            deleteDocument(panCardId);
        } else {
            final Dialog dialog1 = new Dialog(CustomerDocuments.this);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.dialog_demo);
            final TextView tv_info1 = (TextView) dialog1.findViewById(R.id.dialog_info);
            final TextView tv_header1 = (TextView) dialog1.findViewById(R.id.header);
            tv_header1.setText(getString(R.string.internet_error));
            tv_info1.setText(getString(R.string.internet_error_msg));
            final Button btnOk1 = (Button) dialog1.findViewById(R.id.dialog_ok);
            btnOk1.setOnClickListener(v2 -> retryDeletePanCard(dialog1, v2));
            final Button btnCancel1 = (Button) dialog1.findViewById(R.id.dialog_cancel);
            btnCancel1.setVisibility(View.GONE);
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);
            dialog1.show();
        }
        dialog.dismiss();
    }

    private void deleteDrivingLicenceIfOnline(Dialog dialog, View v) {
        // Same online check and offline retry dialog, for drivingLicenceDocumentId.
        if(AppUtils.isNetworkAvailable(CustomerDocuments.this)) {
            deleteDocument(drivingLicenceDocumentId);
        } else {
            final Dialog dialog1 = new Dialog(CustomerDocuments.this);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.dialog_demo);
            final TextView tv_info1 = (TextView) dialog1.findViewById(R.id.dialog_info);
            final TextView tv_header1 = (TextView) dialog1.findViewById(R.id.header);
            tv_header1.setText(getString(R.string.internet_error));
            tv_info1.setText(getString(R.string.internet_error_msg));
            final Button btnOk1 = (Button) dialog1.findViewById(R.id.dialog_ok);
            btnOk1.setOnClickListener(v2 -> retryDeleteDrivingLicence(dialog1, v2));
            final Button btnCancel1 = (Button) dialog1.findViewById(R.id.dialog_cancel);
            btnCancel1.setVisibility(View.GONE);
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);
            dialog1.show();
        }
        dialog.dismiss();
    }

    private void deleteServiceTaxIfOnline(Dialog dialog, View v) {
        // Same online check and offline retry dialog, for serviceTaxDocumentId.
        if(AppUtils.isNetworkAvailable(CustomerDocuments.this)) {
            deleteDocument(serviceTaxDocumentId);
        } else {
            final Dialog dialog1 = new Dialog(CustomerDocuments.this);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.dialog_demo);
            final TextView tv_info1 = (TextView) dialog1.findViewById(R.id.dialog_info);
            final TextView tv_header1 = (TextView) dialog1.findViewById(R.id.header);
            tv_header1.setText(getString(R.string.internet_error));
            tv_info1.setText(getString(R.string.internet_error_msg));
            final Button btnOk1 = (Button) dialog1.findViewById(R.id.dialog_ok);
            btnOk1.setOnClickListener(v2 -> retryDeleteServiceTax(dialog1, v2));
            final Button btnCancel1 = (Button) dialog1.findViewById(R.id.dialog_cancel);
            btnCancel1.setVisibility(View.GONE);
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.setCancelable(false);
            dialog1.show();
        }
        dialog.dismiss();
    }

}
