/*
 * Holds the server path, endpoint paths and other settings as static strings, each filled once
 * during class initialization by calling the native method of the same name. The values come from
 * native code, so the library that implements these methods must be loaded before any field is
 * first read. Otherwise the first native call throws UnsatisfiedLinkError and class initialization
 * fails, which makes every field unavailable. ChangePassword, for example, loads native-lib in its
 * static block and reads changePassword from here.
 */
package com.prilano.bjpynr;

public abstract class ConfigForAPIURL {
    /**
     * The initializers run top to bottom in one pass, so one failing native call stops all the
     * later ones too.
     */
    public static String serverPath = serverPath();
    public static String encryptionKey = encryptionKey();
    public static String defaultImage = defaultImage();
    public static String uploadFile = uploadFile();
    public static String allDocumentsByLoginId = allDocumentsByLoginId();
    public static String oneDeleteDocument = oneDeleteDocument();
    public static String changePassword = changePassword();
    public static String authorisedUser = authorisedUser();
    public static String states = states();
    public static String districtsByStateId = districtsByStateId();
    public static String citiesByDistrictId = citiesByDistrictId();
    public static String areasByCityId = areasByCityId();
    public static String inquiryMessageCategories = inquiryMessageCategories();
    public static String saveInquiry = saveInquiry();
    public static String sendForgotPassword = sendForgotPassword();
    public static String allJobDetails = allJobDetails();
    public static String jobSearchingFor = jobSearchingFor();
    public static String companyTypes = companyTypes();
    public static String userRegistrationInBJPYNR = userRegistrationInBJPYNR();
    public static String userProfile = userProfile();
    public static String allInquiryDetail = allInquiryDetail();
    public static String checkUserNameExist = checkUserNameExist();

    /**
     * Declared native with no Java body. Each returns the string stored in the field above with
     * the same name.
     */
    public static native String allDocumentsByLoginId();
    public static native String allInquiryDetail();
    public static native String allJobDetails();
    public static native String areasByCityId();
    public static native String authorisedUser();
    public static native String changePassword();
    public static native String checkUserNameExist();
    public static native String citiesByDistrictId();
    public static native String companyTypes();
    public static native String defaultImage();
    public static native String districtsByStateId();
    public static native String encryptionKey();
    public static native String inquiryMessageCategories();
    public static native String jobSearchingFor();
    public static native String oneDeleteDocument();
    public static native String saveInquiry();
    public static native String sendForgotPassword();
    public static native String serverPath();
    public static native String states();
    public static native String uploadFile();
    public static native String userProfile();
    public static native String userRegistrationInBJPYNR();
}
