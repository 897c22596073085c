/*
 * Builds request bodies for the API. Each create method puts its arguments into a Gson JsonObject
 * under fixed field names, serializes it, and passes the string to encryptRequest. encryptRequest
 * AES-encrypts the string with the configured key and wraps the Base64 result as {"RequestData":
 * ...}. decodeResponse reverses the server's side: it reads "ResponseData", decrypts it with the
 * same key, and parses the plaintext as an org.json JSONObject. Several builders also add
 * RequestById from the shared static requestSourceId.
 */
package app.network;

import com.prilano.bjpynr.ConfigForAPIURL;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.JsonObject;

public class RequestFactory {
    /**
     * Static and non-final, so a single assignment changes RequestById for every request built
     * afterwards, from any instance. The registration, login, password change, location, document
     * and contact message builders send it, and the others leave it out.
     */
    public static int requestSourceId = 7;

    /**
     * Adds all thirty arguments plus RequestById. int arguments become JSON numbers and String
     * arguments become JSON strings, while a null String is stored as JSON null rather than being
     * skipped.
     */
    public JsonObject createRegistrationRequest(
            String firstName,
            String lastName,
            String userName,
            String email,
            String addressLine1,
            String addressLine2,
            String areaId,
            String companyName,
            String companyType,
            String serviceTaxNo,
            String panNo,
            String webSite,
            String landLineCode,
            String landLineNo,
            String fatherName,
            String motherName,
            int maritalStatus,
            String sonName,
            String daughterName,
            int currentStatus,
            String qualification,
            String jobSearchingFor,
            String achievement,
            int gender,
            String dob,
            int isIndian,
            String voterId,
            String wardNo,
            String aadhaarCardNo,
            String alternateMobileNo
    ) {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("FirstName", firstName);
        requestBody.addProperty("LastName", lastName);
        requestBody.addProperty("UserName", userName);
        requestBody.addProperty("Email", email);
        requestBody.addProperty("AddressLine1", addressLine1);
        requestBody.addProperty("AddressLine2", addressLine2);
        requestBody.addProperty("AreaId", areaId);
        requestBody.addProperty("CompanyName", companyName);
        // The companyType argument is sent under the key CompanyTypeId.
        requestBody.addProperty("CompanyTypeId", companyType);
        requestBody.addProperty("ServiceTaxNo", serviceTaxNo);
        requestBody.addProperty("PanNo", panNo);
        requestBody.addProperty("WebSite", webSite);
        requestBody.addProperty("LandLineCode", landLineCode);
        requestBody.addProperty("LandLineNo", landLineNo);
        requestBody.addProperty("FatherName", fatherName);
        requestBody.addProperty("MotherName", motherName);
        requestBody.addProperty("MaritalStatus", maritalStatus);
        requestBody.addProperty("SonName", sonName);
        requestBody.addProperty("DaughterName", daughterName);
        requestBody.addProperty("CurrentStatus", currentStatus);
        // The key is sent exactly as spelled here. Changing it changes the field name the server
        // receives.
        requestBody.addProperty("Qualificatioin", qualification);
        requestBody.addProperty("JobSearchingFor", jobSearchingFor);
        requestBody.addProperty("Achievement", achievement);
        requestBody.addProperty("Gender", gender);
        requestBody.addProperty("DOB", dob);
        requestBody.addProperty("IsIndian", isIndian);
        requestBody.addProperty("VoterId", voterId);
        requestBody.addProperty("WardNo", wardNo);
        // The aadhaarCardNo argument is sent under the key AadharCard.
        requestBody.addProperty("AadharCard", aadhaarCardNo);
        requestBody.addProperty("AlternateMobileNo", alternateMobileNo);
        requestBody.addProperty("RequestById", requestSourceId);

        String requestBodyJsonStr = requestBody.toString();

        return encryptRequest(requestBodyJsonStr);
    }


    /**
     * Username and password travel in the same encrypted JSON as the GPS coordinates, IP, package
     * name and app name.
     */
    public JsonObject createLoginRequest(
            String userName,
            String password,
            String gpsCoordinates,
            String ip,
            String packageName,
            String appName
    ) {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("UserName", userName);
        requestBody.addProperty("Password", password);
        requestBody.addProperty("GpsCoordinates", gpsCoordinates);
        requestBody.addProperty("Ip", ip);
        requestBody.addProperty("PackageName", packageName);
        requestBody.addProperty("AppName", appName);
        requestBody.addProperty("RequestById", requestSourceId);

        String requestBodyJsonStr = requestBody.toString();

        return encryptRequest(requestBodyJsonStr);
    }

    /**
     * The job category request carries UId and ApiSecret but no RequestById.
     */
    public JsonObject createJobCategoryRequest(
            String uId,
            String apiSecret,
            String jobCategoryId
    ) {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("UId", uId);
        requestBody.addProperty("ApiSecret", apiSecret);
        requestBody.addProperty("JobCategoryId", jobCategoryId);

        String requestBodyJsonStr = requestBody.toString();

        return encryptRequest(requestBodyJsonStr);
    }

    /**
     * Identical in shape to the session and profile requests: just UId and ApiSecret, with no
     * RequestById.
     */
    public JsonObject createSecretRequest(
            String uId,
            String apiSecret
    ) {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("UId", uId);
        requestBody.addProperty("ApiSecret", apiSecret);

        String requestBodyJsonStr = requestBody.toString();

        return encryptRequest(requestBodyJsonStr);
    }

    public JsonObject createPasswordChangeRequest(
            String uId,
            String apiSecret,
            String password,
            String newPassword
    ) {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("UId", uId);
        requestBody.addProperty("ApiSecret", apiSecret);
        requestBody.addProperty("Password", password);
        requestBody.addProperty("NewPassword", newPassword);
        requestBody.addProperty("RequestById", requestSourceId);

        String requestBodyJsonStr = requestBody.toString();

        return encryptRequest(requestBodyJsonStr);
    }

    public JsonObject createLocationRequest(
            String userName,
            String gpsCoordinates,
            String ip
    ) {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("UserName", userName);
        requestBody.addProperty("GpsCoordinates", gpsCoordinates);
        requestBody.addProperty("Ip", ip);
        requestBody.addProperty("RequestById", requestSourceId);

        String requestBodyJsonStr = requestBody.toString();

        return encryptRequest(requestBodyJsonStr);
    }


    /**
     * Returns the decrypted payload parsed as JSON. If decrypting or parsing the payload fails, it
     * returns the raw response converted to org.json instead, and if that conversion fails too it
     * returns null. For example, {"ResponseData":"<base64>"} yields the inner object. A body
     * without ResponseData makes getString throw JSONException, so the caller gets the outer
     * object back.
     */
    public JSONObject decodeResponse(JsonObject apiResponseBody) {

        /*Init*/

        JSONObject jsonObject = null;
        JSONObject responseDataJson = null;


        try {
            // Converts from Gson to org.json by a string round trip. A null apiResponseBody throws
            // NullPointerException here, which the catch does not cover.
            jsonObject = new JSONObject(apiResponseBody.toString());
            responseDataJson = new JSONObject(
                    /*Retrieve Data To be Decrypted*/

                    /*Create Decoder*/
                    new AesCipher().decrypt(
                            //response String
                            jsonObject.getString("ResponseData"),

                            /*Key*/

                            ConfigForAPIURL.encryptionKey
                    )
            );
        } catch (JSONException | IOException | GeneralSecurityException e) {
            // Failures are only printed. The caller can tell them from success only by which
            // object comes back, or by null.
            e.printStackTrace();
        }

        /*If Response Data Available -> Return Response Data Else Return Raw Response Object (null if unparsable)*/


        return responseDataJson != null ? responseDataJson : jsonObject;
    }

    /**
     * documentId is sent as a JSON number, unlike the string ids used by the job category and
     * contact message builders.
     */
    public JsonObject createDocumentRequest(
            String uId,
            String apiSecret,
            int documentId
    ) {
        JsonObject requestBody = new JsonObject();

        requestBody.addProperty("UId", uId);
        requestBody.addProperty("ApiSecret", apiSecret);
        requestBody.addProperty("DocumentId", documentId);
        requestBody.addProperty("RequestById", requestSourceId);

        String requestJsonStr = requestBody.toString();

        return encryptRequest(requestJsonStr);
    }

    /**
     * Shared by every create method; the wrapper always has the single key RequestData whatever
     * the input.
     */
    public JsonObject encryptRequest(String requestJsonStr) {
        String requestBodyJsonStr;
        AesCipher aesCipher = new AesCipher();

        /*Encrypt Request Body*/

        try {
            // The key string goes through AesCipher's 16-byte key conversion, so only its first 16
            // UTF-8 bytes affect the ciphertext.
            requestBodyJsonStr = aesCipher.encrypt(
                    //Input Data To Be Encrypted
                    requestJsonStr,
                    //Key For Encryption
                    ConfigForAPIURL.encryptionKey);
        } catch (UnsupportedEncodingException
                | InvalidKeyException
                | NoSuchAlgorithmException
                | NoSuchPaddingException
                | InvalidAlgorithmParameterException
                | IllegalBlockSizeException
                | BadPaddingException e) {
            e.printStackTrace();
            // On failure the wrapper is still built, and addProperty with null stores JSON null.
            // The server then receives {"RequestData":null}, and no exception reaches the caller.
            requestBodyJsonStr = null;
        }

        /*Create Wrapper For Encrypted Data*/

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("RequestData", requestBodyJsonStr);

        return requestBody;
    }

    public JsonObject createSessionRequest(
            String uId,
            String apiSecret) {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("UId", uId);
        requestBody.addProperty("ApiSecret", apiSecret);

        String requestBodyJsonStr = requestBody.toString();

        return encryptRequest(requestBodyJsonStr);
    }

    /**
     * The city, district and state requests each send only their numeric id, with no credentials
     * and no RequestById.
     */
    public JsonObject createCityRequest(int cityId) {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("CityId", cityId);

        String requestBodyJsonStr = requestBody.toString();

        return encryptRequest(requestBodyJsonStr);
    }

    public JsonObject createDistrictRequest(int districtId) {
        JsonObject requestBody = new JsonObject();

        requestBody.addProperty("DistrictId", districtId);

        String requestBodyJsonStr = requestBody.toString();

        return encryptRequest(requestBodyJsonStr);
    }

    public JsonObject createStateRequest(int stateId) {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("StateId", stateId);

        String requestBodyJsonStr = requestBody.toString();

        return encryptRequest(requestBodyJsonStr);
    }

    /**
     * isDeleted becomes a JSON boolean. The paging keys skipSize and pageSize start in lower case,
     * unlike the other keys, and are sent exactly as spelled.
     */
    public JsonObject createListRequest(String uId, String apiSecret, boolean isDeleted, int skipSize, int pageSize) {

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("UId", uId);
        requestBody.addProperty("ApiSecret", apiSecret);
        requestBody.addProperty("IsDeleted", isDeleted);
        requestBody.addProperty("skipSize", skipSize);
        requestBody.addProperty("pageSize", pageSize);

        String requestBodyJsonStr = requestBody.toString();

        return encryptRequest(requestBodyJsonStr);
    }

    /**
     * messageCategoryId and messageCategory are both sent, as strings, so the id and its label
     * travel together.
     */
    public JsonObject createContactMessageRequest(String uId,
                                                  String apiSecret,
                                                  String name,
                                                  String contactNo,
                                                  String email,
                                                  String messageCategoryId,
                                                  String messageCategory,
                                                  String message) {

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("UId", uId);
        requestBody.addProperty("ApiSecret", apiSecret);
        requestBody.addProperty("Name", name);
        requestBody.addProperty("ContactNo", contactNo);
        requestBody.addProperty("Email", email);
        requestBody.addProperty("MessageCategoryId", messageCategoryId);
        requestBody.addProperty("MessageCategory", messageCategory);
        requestBody.addProperty("Message", message);
        requestBody.addProperty("RequestById", requestSourceId);

        String requestBodyJsonStr = requestBody.toString();

        return encryptRequest(requestBodyJsonStr);
    }

    /**
     * Sends only UserName, with no UId, ApiSecret or RequestById.
     */
    public JsonObject createUserLookupRequest(String userName) {
        JsonObject requestBody = new JsonObject();

        requestBody.addProperty("UserName", userName);

        return encryptRequest(requestBody.toString());
    }

    /**
     * The url argument is sent under the key URL, alongside DocName and FileName. The method sends
     * only these text fields and no file bytes.
     */
    public JsonObject createDocumentUploadRequest(String uId, String apiSecret, String url, String docName, String fileName) {
        JsonObject requestBody = new JsonObject();

        requestBody.addProperty("UId", uId);
        requestBody.addProperty("ApiSecret", apiSecret);
        requestBody.addProperty("URL", url);
        requestBody.addProperty("DocName", docName);
        requestBody.addProperty("FileName", fileName);

        String requestBodyJsonStr = requestBody.toString();

        return encryptRequest(requestBodyJsonStr);
    }

    /**
     * Same fields as createSessionRequest. Only the method name tells the two apart, so the
     * endpoint chosen by the caller decides the meaning.
     */
    public JsonObject createProfileRequest(String uId,
                                           String apiSecret) {

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("UId", uId);
        requestBody.addProperty("ApiSecret", apiSecret);

        String requestBodyJsonStr = requestBody.toString();

        return encryptRequest(requestBodyJsonStr);
    }
}
