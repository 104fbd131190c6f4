/*
 * Stand-in for the Windows native library IEBrowserInfo (IEBrowserInfo.dll), which reads and
 * writes Internet Explorer's proxy settings for com.obvelor.util.win32.IEBrowserInfo. This one
 * keeps the same settings for this machine's user in the file $HOME/.IEBrowserInfo, one
 * "name=value" line per field of IEBrowserInfo. The build compiles it to libIEBrowserInfo.so.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char *STRING_FIELDS[] = {"m_proxy", "m_bypass", "m_autoconfig_url"};
static const char *INT_FIELDS[] = {"m_flags", "m_autoconfig_flags"};

static FILE *openSettings(const char *mode) {
    char path[4096];
    const char *home = getenv("HOME");
    snprintf(path, sizeof path, "%s/.IEBrowserInfo", home != NULL ? home : ".");
    return fopen(path, mode);
}

JNIEXPORT jobject JNICALL Java_com_obvelor_util_win32_IEBrowserInfo_getProxyInfo(JNIEnv *env, jclass cls) {
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;Z)V");
    jobject info = (*env)->NewObject(env, cls, ctor, (*env)->NewStringUTF(env, ""), JNI_FALSE);
    char line[4096];
    FILE *f = openSettings("r");
    if (f == NULL) {
        return info; /* nothing set yet: no proxy, direct connection */
    }
    while (fgets(line, sizeof line, f) != NULL) {
        char *value = strchr(line, '=');
        int i;
        if (value == NULL) {
            continue;
        }
        *value++ = '\0';
        value[strcspn(value, "\r\n")] = '\0';
        for (i = 0; i < 3; i++) {
            if (strcmp(line, STRING_FIELDS[i]) == 0) {
                jfieldID id = (*env)->GetFieldID(env, cls, STRING_FIELDS[i], "Ljava/lang/String;");
                (*env)->SetObjectField(env, info, id, (*env)->NewStringUTF(env, value));
            }
        }
        for (i = 0; i < 2; i++) {
            if (strcmp(line, INT_FIELDS[i]) == 0) {
                (*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, INT_FIELDS[i], "I"), atoi(value));
            }
        }
    }
    fclose(f);
    return info;
}

JNIEXPORT void JNICALL Java_com_obvelor_util_win32_IEBrowserInfo_setProxyInfo(JNIEnv *env, jclass cls, jobject info) {
    FILE *f;
    int i;
    if (info == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "proxy information");
        return;
    }
    f = openSettings("w");
    if (f == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"),
                         "can't write the proxy settings");
        return;
    }
    for (i = 0; i < 3; i++) {
        jstring s = (jstring) (*env)->GetObjectField(env, info,
                (*env)->GetFieldID(env, cls, STRING_FIELDS[i], "Ljava/lang/String;"));
        if (s != NULL) {
            const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
            fprintf(f, "%s=%s\n", STRING_FIELDS[i], chars);
            (*env)->ReleaseStringUTFChars(env, s, chars);
        }
    }
    for (i = 0; i < 2; i++) {
        fprintf(f, "%s=%d\n", INT_FIELDS[i],
                (*env)->GetIntField(env, info, (*env)->GetFieldID(env, cls, INT_FIELDS[i], "I")));
    }
    fclose(f);
}
