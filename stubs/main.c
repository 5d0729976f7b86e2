/*
 * Stand-in for the game engine's native library (libmain.so), which can't be had here.
 * It implements only the engine's purchase callback and reports each call as one line
 * through android.util.Log, tag "SDL": the product id, the success flag and the message.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL
Java_com_alradex_telltale_TelltaleActivity_nativeOnPurchaseComplete(JNIEnv *env, jobject activity,
		jstring sku, jboolean success, jstring message)
{
	const char *skuChars = sku ? (*env)->GetStringUTFChars(env, sku, NULL) : NULL;
	const char *messageChars = message ? (*env)->GetStringUTFChars(env, message, NULL) : NULL;
	char line[1024];
	snprintf(line, sizeof line, "nativeOnPurchaseComplete: %s %s %s", skuChars ? skuChars : "null",
			success ? "true" : "false", messageChars ? messageChars : "null");
	if (skuChars) (*env)->ReleaseStringUTFChars(env, sku, skuChars);
	if (messageChars) (*env)->ReleaseStringUTFChars(env, message, messageChars);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "SDL"), (*env)->NewStringUTF(env, line));
}
