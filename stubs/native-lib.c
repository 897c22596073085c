/*
 * Stand-in for the app's native library (libnative-lib), which is not part of the sources.
 * It exports the 22 getters of com.prilano.bjpynr.ConfigForAPIURL. serverPath and encryptionKey
 * are read from the settings file SETTINGS_FILE (stubs/backend.properties: key=value lines,
 * # comments), which points at the backend stand-in on loopback; every other getter returns its
 * own name, the endpoint path that Retrofit resolves against serverPath. Nothing is hidden here.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#ifndef SETTINGS_FILE
#define SETTINGS_FILE "stubs/backend.properties"
#endif

/* The value of "key=value" in the settings file, or "" when the file or the key is missing. */
static jstring setting(JNIEnv *env, const char *key) {
    char line[1024], value[1024] = "";
    size_t n = strlen(key);
    FILE *f = fopen(SETTINGS_FILE, "r");
    if (f != NULL) {
        while (fgets(line, sizeof line, f) != NULL) {
            if (line[0] != '#' && strncmp(line, key, n) == 0 && line[n] == '=') {
                line[strcspn(line, "\r\n")] = '\0';
                strcpy(value, line + n + 1);
                break;
            }
        }
        fclose(f);
    }
    return (*env)->NewStringUTF(env, value);
}

#define SETTING(name) \
    JNIEXPORT jstring JNICALL Java_com_prilano_bjpynr_ConfigForAPIURL_##name(JNIEnv *env, jclass cls) { \
        return setting(env, #name); \
    }
#define ENDPOINT(name) \
    JNIEXPORT jstring JNICALL Java_com_prilano_bjpynr_ConfigForAPIURL_##name(JNIEnv *env, jclass cls) { \
        return (*env)->NewStringUTF(env, #name); \
    }

SETTING(serverPath)
SETTING(encryptionKey)

ENDPOINT(defaultImage)
ENDPOINT(uploadFile)
ENDPOINT(allDocumentsByLoginId)
ENDPOINT(oneDeleteDocument)
ENDPOINT(changePassword)
ENDPOINT(authorisedUser)
ENDPOINT(states)
ENDPOINT(districtsByStateId)
ENDPOINT(citiesByDistrictId)
ENDPOINT(areasByCityId)
ENDPOINT(inquiryMessageCategories)
ENDPOINT(saveInquiry)
ENDPOINT(sendForgotPassword)
ENDPOINT(allJobDetails)
ENDPOINT(jobSearchingFor)
ENDPOINT(companyTypes)
ENDPOINT(userRegistrationInBJPYNR)
ENDPOINT(userProfile)
ENDPOINT(allInquiryDetail)
ENDPOINT(checkUserNameExist)
