/*
 * smhpLib.c - the plain stand-in for the native engine smhpLib (built into libsmhpLib.so).
 *
 * This is NOT the engine: it has no script interpreter, no screen (XML) reader, no renderer and
 * no network code. It gives each native method of the Java bridge kr.co.belratix.smhplib.jni a
 * JNI function (plain JNI, no NDK calls), so that the library loads and the Java side runs:
 *  - variables: one table (name, scope 0 local / 1 common, row/col for array variables, value
 *    bytes) guarded by a pthread mutex; all the set/get variable natives read and write it.
 *    Values are kept as the bytes given; String values cross as String.getBytes() and
 *    new String(byte[]) (the platform charset, as ScreenManager.setVarValueString uses).
 *  - calls into the engine's scripts (callAction, callActionTimer, callControlAction) and the
 *    events that views, threads, timers, sockets, alerts and players send are reported as one
 *    android.util.Log.i line, tag "smhpLib", naming the native and its arguments; then the
 *    neutral value is returned: "" for strings, false/0, true where the caller goes on only on
 *    true, and for getAttr* the default the caller passes in.
 *  - addFunction logs the script functions Java registers; isActionName takes any non-empty
 *    name; startNativeScreenManager calls OSFunction.addFunc() as the engine does once started;
 *    nativeInit gives ScreenManager a non-zero handle.
 *  - setPermissions is a real chmod; nativeDisconnect (OSNetwork, NIOSocket) closes the socket by
 *    calling back the object's disconnect().
 *  - a list's rows and a picker's components: from an array variable named by the control's
 *    pointer (see view.ListViewEx below).
 * The drawing natives (skiaDraw, skiaDrawBoarder) draw nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>
#include <string.h>
#include <errno.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/stat.h>

#define TAG "smhpLib"
#define FN(ret, cls, m) JNIEXPORT ret JNICALL Java_kr_co_belratix_smhplib_jni_##cls##_##m

/* ---------------------------------------------------------------- log lines */

typedef struct { char *p; size_t n, cap; } Buf;

static void bput(Buf *b, const char *s, size_t len)
{
	if (b->n + len + 1 > b->cap) {
		size_t c = b->cap ? b->cap : 128;
		char *q;
		while (c < b->n + len + 1)
			c *= 2;
		if ((q = realloc(b->p, c)) == NULL)
			return;
		b->p = q;
		b->cap = c;
	}
	memcpy(b->p + b->n, s, len);
	b->n += len;
	b->p[b->n] = 0;
}

static void bstr(Buf *b, const char *s) { bput(b, s, strlen(s)); }

static void bjstr(JNIEnv *e, Buf *b, jstring s)
{
	const char *c;
	if (s == NULL) { bstr(b, "null"); return; }
	if ((c = (*e)->GetStringUTFChars(e, s, NULL)) == NULL) { (*e)->ExceptionClear(e); return; }
	bstr(b, c);
	(*e)->ReleaseStringUTFChars(e, s, c);
}

/* new String(bytes) with the platform charset, the way the Java callers decode them */
static jstring newString(JNIEnv *e, jbyteArray a)
{
	jclass c = (*e)->FindClass(e, "java/lang/String");
	jstring s = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "([B)V"), a);
	(*e)->DeleteLocalRef(e, c);
	return s;
}

/* s.getBytes() with the platform charset, as ScreenManager.setVarValueString builds them */
static jbyteArray getBytes(JNIEnv *e, jstring s)
{
	jclass c;
	jbyteArray a;
	if (s == NULL)
		return (*e)->NewByteArray(e, 0);
	c = (*e)->FindClass(e, "java/lang/String");
	a = (*e)->CallObjectMethod(e, s, (*e)->GetMethodID(e, c, "getBytes", "()[B"));
	(*e)->DeleteLocalRef(e, c);
	return a;
}

static void bjbytes(JNIEnv *e, Buf *b, jbyteArray a)
{
	char t[32];
	jstring s;
	if (a == NULL) { bstr(b, "null"); return; }
	snprintf(t, sizeof t, "[%d] ", (int)(*e)->GetArrayLength(e, a));
	bstr(b, t);
	s = newString(e, a);
	bjstr(e, b, s);
	(*e)->DeleteLocalRef(e, s);
}

static void bjobj(JNIEnv *e, Buf *b, jobject o)
{
	jclass oc, cc;
	jstring s;
	if (o == NULL) { bstr(b, "null"); return; }
	oc = (*e)->GetObjectClass(e, o);
	cc = (*e)->FindClass(e, "java/lang/Class");
	s = (*e)->CallObjectMethod(e, oc, (*e)->GetMethodID(e, cc, "getName", "()Ljava/lang/String;"));
	bjstr(e, b, s);
	(*e)->DeleteLocalRef(e, s);
	(*e)->DeleteLocalRef(e, cc);
	(*e)->DeleteLocalRef(e, oc);
}

/* android.util.Log.i(TAG, msg); looked up on each call, through the caller's class loader */
static void logline(JNIEnv *e, const char *msg)
{
	jclass c = (*e)->FindClass(e, "android/util/Log");
	jmethodID m;
	jstring t, s;
	if (c == NULL) {
		(*e)->ExceptionClear(e);
		fprintf(stderr, TAG ": %s\n", msg);
		return;
	}
	m = (*e)->GetStaticMethodID(e, c, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	t = (*e)->NewStringUTF(e, TAG);
	s = (*e)->NewStringUTF(e, msg);
	if (m != NULL && t != NULL && s != NULL)
		(*e)->CallStaticIntMethod(e, c, m, t, s);
	if ((*e)->ExceptionCheck(e))
		(*e)->ExceptionClear(e);
	(*e)->DeleteLocalRef(e, s);
	(*e)->DeleteLocalRef(e, t);
	(*e)->DeleteLocalRef(e, c);
}

/*
 * One log line. Conversions: %P pointer (jlong, hex), %J jlong, %I jint, %Z jboolean,
 * %F jfloat/jdouble, %S jstring, %B jbyteArray (length and text), %O jobject (its class).
 */
static void ev(JNIEnv *e, const char *fmt, ...)
{
	Buf b = { NULL, 0, 0 };
	char t[64];
	const char *f;
	va_list ap;

	va_start(ap, fmt);
	for (f = fmt; *f; f++) {
		if (*f != '%' || f[1] == 0) { bput(&b, f, 1); continue; }
		switch (*++f) {
		case 'P': snprintf(t, sizeof t, "0x%llx", (unsigned long long)va_arg(ap, jlong)); bstr(&b, t); break;
		case 'J': snprintf(t, sizeof t, "%lld", (long long)va_arg(ap, jlong)); bstr(&b, t); break;
		case 'I': snprintf(t, sizeof t, "%d", (int)va_arg(ap, jint)); bstr(&b, t); break;
		case 'Z': bstr(&b, va_arg(ap, int) ? "true" : "false"); break;
		case 'F': snprintf(t, sizeof t, "%g", va_arg(ap, double)); bstr(&b, t); break;
		case 'S': bjstr(e, &b, va_arg(ap, jstring)); break;
		case 'B': bjbytes(e, &b, va_arg(ap, jbyteArray)); break;
		case 'O': bjobj(e, &b, va_arg(ap, jobject)); break;
		default: bput(&b, f, 1); break;
		}
	}
	va_end(ap);
	if (b.p != NULL) {
		logline(e, b.p);
		free(b.p);
	}
}

static jstring empty(JNIEnv *e) { return (*e)->NewStringUTF(e, ""); }

/* ---------------------------------------------------------------- variable table */

#define VARSCOPE_LOCAL  0
#define VARSCOPE_COMMON 1
#define ANYSCOPE       -1	/* lookups without a scope: local first, then common */
#define NOINDEX        -1	/* row/col of a plain (non-array) variable */

typedef struct Var { struct Var *next; char *name; int scope, row, col; jsize len; jbyte *val; } Var;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static Var *g_vars;
static int g_inited;

static Var *vfind(const char *name, int scope, int row, int col)
{
	Var *v;
	if (scope == ANYSCOPE) {
		v = vfind(name, VARSCOPE_LOCAL, row, col);
		return v != NULL ? v : vfind(name, VARSCOPE_COMMON, row, col);
	}
	for (v = g_vars; v != NULL; v = v->next)
		if (v->scope == scope && v->row == row && v->col == col && strcmp(v->name, name) == 0)
			return v;
	return NULL;
}

static jboolean vput(JNIEnv *e, jstring jname, int scope, int row, int col, jbyteArray val)
{
	const char *name;
	jsize n = val != NULL ? (*e)->GetArrayLength(e, val) : 0;
	jbyte *copy;
	Var *v;

	if (jname == NULL || (name = (*e)->GetStringUTFChars(e, jname, NULL)) == NULL)
		return JNI_FALSE;
	if ((copy = malloc(n > 0 ? n : 1)) == NULL) {
		(*e)->ReleaseStringUTFChars(e, jname, name);
		return JNI_FALSE;
	}
	if (n > 0)
		(*e)->GetByteArrayRegion(e, val, 0, n, copy);
	pthread_mutex_lock(&g_lock);
	if ((v = vfind(name, scope, row, col)) == NULL && (v = calloc(1, sizeof *v)) != NULL) {
		v->name = strdup(name);
		v->scope = scope;
		v->row = row;
		v->col = col;
		v->next = g_vars;
		g_vars = v;
	}
	if (v != NULL) {
		free(v->val);
		v->val = copy;
		v->len = n;
	} else
		free(copy);
	pthread_mutex_unlock(&g_lock);
	(*e)->ReleaseStringUTFChars(e, jname, name);
	return v != NULL ? JNI_TRUE : JNI_FALSE;
}

/* the value as a new byte[], or NULL when the variable is not there */
static jbyteArray vget(JNIEnv *e, jstring jname, int scope, int row, int col)
{
	const char *name;
	jbyte *copy = NULL;
	jsize n = 0;
	int found = 0;
	jbyteArray a;
	Var *v;

	if (jname == NULL || (name = (*e)->GetStringUTFChars(e, jname, NULL)) == NULL)
		return NULL;
	pthread_mutex_lock(&g_lock);
	if ((v = vfind(name, scope, row, col)) != NULL && (copy = malloc(v->len > 0 ? v->len : 1)) != NULL) {
		n = v->len;
		memcpy(copy, v->val, n);
		found = 1;
	}
	pthread_mutex_unlock(&g_lock);
	(*e)->ReleaseStringUTFChars(e, jname, name);
	if (!found)
		return NULL;
	if ((a = (*e)->NewByteArray(e, n)) != NULL)
		(*e)->SetByteArrayRegion(e, a, 0, n, copy);
	free(copy);
	return a;
}

/* String setters and getters: the same table, the value as the String's bytes */
static jboolean vputs(JNIEnv *e, jstring name, int scope, int row, int col, jstring value)
{
	jbyteArray a = getBytes(e, value);
	jboolean r = a != NULL ? vput(e, name, scope, row, col, a) : JNI_FALSE;
	(*e)->DeleteLocalRef(e, a);
	return r;
}

static jstring vgets(JNIEnv *e, jstring name, int scope)
{
	jbyteArray a = vget(e, name, scope, NOINDEX, NOINDEX);
	jstring s;
	if (a == NULL)
		return empty(e);
	s = newString(e, a);
	(*e)->DeleteLocalRef(e, a);
	return s;
}

/* clearXxxArrayVar: drops every element of the array variable in that scope */
static void vclear(JNIEnv *e, jstring jname, int scope)
{
	const char *name;
	Var **pv, *v;
	if (jname == NULL || (name = (*e)->GetStringUTFChars(e, jname, NULL)) == NULL)
		return;
	pthread_mutex_lock(&g_lock);
	for (pv = &g_vars; (v = *pv) != NULL; ) {
		if (v->scope == scope && v->row != NOINDEX && strcmp(v->name, name) == 0) {
			*pv = v->next;
			free(v->name);
			free(v->val);
			free(v);
		} else
			pv = &v->next;
	}
	pthread_mutex_unlock(&g_lock);
	(*e)->ReleaseStringUTFChars(e, jname, name);
}

/* ---------------------------------------------------------------- sm.ScreenManager */

#define EV_V(cls, m, K)  FN(void, cls, m)(JNIEnv *e, K o) { ev(e, #m); }
#define EV_J(cls, m, K)  FN(void, cls, m)(JNIEnv *e, K o, jlong p) { ev(e, #m " ptr=%P", p); }
#define EV_I(cls, m, K)  FN(void, cls, m)(JNIEnv *e, K o, jint a) { ev(e, #m " %I", a); }
#define EV_II(cls, m, K) FN(void, cls, m)(JNIEnv *e, K o, jint a, jint b) { ev(e, #m " %I,%I", a, b); }
#define EV_S(cls, m, K)  FN(void, cls, m)(JNIEnv *e, K o, jstring s) { ev(e, #m " %S", s); }

EV_S(sm_ScreenManager, SethandleOpenURL, jobject)
EV_S(sm_ScreenManager, setMasterFilePath, jobject)
EV_S(sm_ScreenManager, setBeforeXmlFileName, jobject)
EV_S(sm_ScreenManager, setFirstXmlFileName, jobject)
EV_V(sm_ScreenManager, disconnectNetwork, jobject)
EV_I(sm_ScreenManager, exitDelete, jobject)
FN(void, sm_ScreenManager, clearCommonArrayVar)(JNIEnv *e, jobject o, jstring n) { ev(e, "clearCommonArrayVar %S", n); vclear(e, n, VARSCOPE_COMMON); }
FN(jboolean, sm_ScreenManager, setLocalArrayVar)(JNIEnv *e, jobject o, jstring n, jint r, jint c, jstring v) { ev(e, "setLocalArrayVar %S[%I][%I] %S", n, r, c, v); return vputs(e, n, VARSCOPE_LOCAL, r, c, v); }
FN(jboolean, sm_ScreenManager, setCommonArrayVar)(JNIEnv *e, jobject o, jstring n, jint r, jint c, jstring v) { ev(e, "setCommonArrayVar %S[%I][%I] %S", n, r, c, v); return vputs(e, n, VARSCOPE_COMMON, r, c, v); }
/* true: the orientation is allowed, XmlBridgeActivity then rotates to it */
FN(jboolean, sm_ScreenManager, onConfigurationChanged)(JNIEnv *e, jobject o, jint n) { ev(e, "onConfigurationChanged %I", n); return JNI_TRUE; }

FN(jboolean, sm_ScreenManager, nativeInit)(JNIEnv *e, jobject o, jobject window, jint id, jlong p)
{
	jclass c;
	jfieldID f;
	ev(e, "nativeInit window=%O contentId=%I pointer=%P", window, id, p);
	pthread_mutex_lock(&g_lock);
	g_inited = 1;
	pthread_mutex_unlock(&g_lock);
	/* the engine's handle for this ScreenManager */
	c = (*e)->FindClass(e, "kr/co/belratix/smhplib/jni/sm/ScreenManager");
	if (c != NULL && (f = (*e)->GetFieldID(e, c, "m_lNativePointer", "J")) != NULL)
		(*e)->SetLongField(e, o, f, (jlong)(intptr_t)&g_inited);
	if ((*e)->ExceptionCheck(e))
		(*e)->ExceptionClear(e);
	(*e)->DeleteLocalRef(e, c);
	return JNI_TRUE;
}

FN(jboolean, sm_ScreenManager, nativeNonGUIInitCheck)(JNIEnv *e, jobject o)
{
	int r;
	pthread_mutex_lock(&g_lock);
	r = g_inited;
	pthread_mutex_unlock(&g_lock);
	return r ? JNI_TRUE : JNI_FALSE;
}

FN(void, sm_ScreenManager, startNativeScreenManager)(JNIEnv *e, jobject o)
{
	jclass c;
	jmethodID m;
	ev(e, "startNativeScreenManager");
	/* once started, the engine has the Java modules register their script functions */
	if ((c = (*e)->FindClass(e, "kr/co/belratix/smhplib/jni/os/OSFunction")) == NULL)
		return;
	if ((m = (*e)->GetStaticMethodID(e, c, "addFunc", "()V")) != NULL)
		(*e)->CallStaticVoidMethod(e, c, m);
	(*e)->DeleteLocalRef(e, c);
}

FN(jstring, sm_ScreenManager, callAction)(JNIEnv *e, jclass o, jstring s) { ev(e, "callAction %S", s); return empty(e); }

FN(jboolean, sm_ScreenManager, isActionName)(JNIEnv *e, jclass o, jstring s)
{
	return s != NULL && (*e)->GetStringLength(e, s) > 0 ? JNI_TRUE : JNI_FALSE;
}

EV_S(sm_ScreenManager, logJNI, jclass)
EV_S(sm_ScreenManager, callActionTimer, jclass)
FN(jboolean, sm_ScreenManager, setLocalVar)(JNIEnv *e, jclass o, jstring n, jstring v) { ev(e, "setLocalVar %S %S", n, v); return vputs(e, n, VARSCOPE_LOCAL, NOINDEX, NOINDEX, v); }
FN(jstring, sm_ScreenManager, getLocalVar)(JNIEnv *e, jclass o, jstring n) { return vgets(e, n, VARSCOPE_LOCAL); }

/* a fresh variable name, e.g. for a received message */
FN(jstring, sm_ScreenManager, getRandomKey)(JNIEnv *e, jclass o)
{
	static unsigned long long seq;
	unsigned char r[8] = { 0 };
	unsigned long long s;
	char t[64];
	int fd = open("/dev/urandom", O_RDONLY);
	if (fd >= 0) {
		if (read(fd, r, sizeof r) != (ssize_t)sizeof r)
			memset(r, 0, sizeof r);
		close(fd);
	}
	pthread_mutex_lock(&g_lock);
	s = ++seq;
	pthread_mutex_unlock(&g_lock);
	snprintf(t, sizeof t, "rk_%llu_%02x%02x%02x%02x%02x%02x%02x%02x", s, r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7]);
	return (*e)->NewStringUTF(e, t);
}

/* the hex text as a number ("1F", "0x1F"); the default for empty or non-hex text */
FN(jint, sm_ScreenManager, getHexChar)(JNIEnv *e, jclass o, jstring s, jint def)
{
	const char *c;
	char *end;
	long v;
	if (s == NULL || (c = (*e)->GetStringUTFChars(e, s, NULL)) == NULL)
		return def;
	v = strtol(c, &end, 16);
	if (end == c || *end != 0)
		v = def;
	(*e)->ReleaseStringUTFChars(e, s, c);
	return (jint)v;
}

FN(jboolean, sm_ScreenManager, setCommonVar)(JNIEnv *e, jclass o, jstring n, jstring v) { ev(e, "setCommonVar %S %S", n, v); return vputs(e, n, VARSCOPE_COMMON, NOINDEX, NOINDEX, v); }
FN(jstring, sm_ScreenManager, getCommonVar)(JNIEnv *e, jclass o, jstring n) { return vgets(e, n, VARSCOPE_COMMON); }
FN(jboolean, sm_ScreenManager, setCommonVarByteArray)(JNIEnv *e, jclass o, jstring n, jbyteArray v) { ev(e, "setCommonVarByteArray %S %B", n, v); return vput(e, n, VARSCOPE_COMMON, NOINDEX, NOINDEX, v); }
FN(jboolean, sm_ScreenManager, setLocalVarByteArray)(JNIEnv *e, jclass o, jstring n, jbyteArray v) { ev(e, "setLocalVarByteArray %S %B", n, v); return vput(e, n, VARSCOPE_LOCAL, NOINDEX, NOINDEX, v); }
/* (name, scope, bytes) and (name, row, col, scope, bytes): scope 0 local, 1 common */
FN(jboolean, sm_ScreenManager, setVarValue)(JNIEnv *e, jclass o, jstring n, jint scope, jbyteArray v) { ev(e, "setVarValue %S scope=%I %B", n, scope, v); return vput(e, n, scope, NOINDEX, NOINDEX, v); }
FN(jbyteArray, sm_ScreenManager, getVarValue)(JNIEnv *e, jclass o, jstring n) { return vget(e, n, ANYSCOPE, NOINDEX, NOINDEX); }
FN(jboolean, sm_ScreenManager, setArrayVarValue)(JNIEnv *e, jclass o, jstring n, jint r, jint c, jint scope, jbyteArray v) { ev(e, "setArrayVarValue %S[%I][%I] scope=%I %B", n, r, c, scope, v); return vput(e, n, scope, r, c, v); }
FN(jbyteArray, sm_ScreenManager, getArrayVarValue)(JNIEnv *e, jclass o, jstring n, jint r, jint c) { return vget(e, n, ANYSCOPE, r, c); }

/* rows of the array variable: the highest row index + 1 */
FN(jint, sm_ScreenManager, getArrayVarCount)(JNIEnv *e, jclass o, jstring jname)
{
	const char *name;
	int rows = 0;
	Var *v;
	if (jname == NULL || (name = (*e)->GetStringUTFChars(e, jname, NULL)) == NULL)
		return 0;
	pthread_mutex_lock(&g_lock);
	for (v = g_vars; v != NULL; v = v->next)
		if (v->row != NOINDEX && v->row + 1 > rows && strcmp(v->name, name) == 0)
			rows = v->row + 1;
	pthread_mutex_unlock(&g_lock);
	(*e)->ReleaseStringUTFChars(e, jname, name);
	return rows;
}

FN(jboolean, sm_ScreenManager, syncJava)(JNIEnv *e, jclass o, jstring s) { ev(e, "syncJava %S", s); return JNI_TRUE; }
FN(jstring, sm_ScreenManager, callControlAction)(JNIEnv *e, jclass o, jstring s, jstring v) { ev(e, "callControlAction %S %S", s, v); return empty(e); }

/* ---------------------------------------------------------------- sm.XmlBridgeActivity */

EV_II(sm_XmlBridgeActivity, nativeKeyEvent, jobject)
EV_V(sm_XmlBridgeActivity, nativeBecomeActive, jobject)
EV_V(sm_XmlBridgeActivity, nativeEnterBackground, jobject)

/* ---------------------------------------------------------------- os */

FN(jint, os_OSFunction, addFunction)(JNIEnv *e, jclass o, jstring name, jstring method, jstring cls) { ev(e, "addFunction %S %S %S", name, method, cls); return 0; }

/* chmod; 0 on success, else the errno */
static jint setPermissions(JNIEnv *e, jstring path, jint mode)
{
	const char *p;
	int r;
	if (path == NULL || (p = (*e)->GetStringUTFChars(e, path, NULL)) == NULL)
		return EINVAL;
	r = chmod(p, (mode_t)mode) == 0 ? 0 : errno;
	(*e)->ReleaseStringUTFChars(e, path, p);
	return r;
}

FN(jint, util_FileUtil, setPermissions)(JNIEnv *e, jclass o, jstring p, jint m) { return setPermissions(e, p, m); }
FN(jint, os_OSFile, setPermissions)(JNIEnv *e, jclass o, jstring p, jint m) { return setPermissions(e, p, m); }
FN(jboolean, os_OSFile, setAAssetManaer)(JNIEnv *e, jclass o, jobject am) { ev(e, "setAAssetManaer %O", am); return JNI_TRUE; }

EV_J(os_OSUtil, onAnimationEnd, jclass)
EV_II(os_OSUtil, nativeAlertClicked, jclass)
FN(void, os_OSUtil, logNativeDevice)(JNIEnv *e, jclass o, jstring t, jstring m) { ev(e, "logNativeDevice %S %S", t, m); }

#define ANIM(cls, m) FN(jboolean, cls, m)(JNIEnv *e, jclass o, jlong p, jint i) { ev(e, #m " ptr=%P index=%I", p, i); return JNI_FALSE; }
ANIM(os_OSTransitFrame, onAnimationEnd)
ANIM(os_OSTransitView, onAnimationMiddle)
ANIM(os_OSTransitView, onAnimationEnd)

EV_J(os_OSThread, onMainThreadSignal, jclass)
EV_J(os_OSThread, occurThreadSignal, jclass)

/* the engine closes the socket: the Java object's disconnect() */
static void disconnect(JNIEnv *e, jobject o)
{
	jclass c = (*e)->GetObjectClass(e, o);
	jmethodID m = (*e)->GetMethodID(e, c, "disconnect", "()V");
	if (m != NULL)
		(*e)->CallVoidMethod(e, o, m);
	(*e)->DeleteLocalRef(e, c);
}

EV_J(os_OSNetwork, threadStart, jobject)
FN(void, os_OSNetwork, nativeDisconnect)(JNIEnv *e, jobject o, jlong p) { ev(e, "nativeDisconnect ptr=%P", p); disconnect(e, o); }
EV_J(os_OSNetwork, readableState, jobject)
EV_J(os_OSNetwork, checkPolling, jobject)
EV_J(os_OSNetwork, sendPolling, jobject)
EV_J(os_OSNetwork, pollingThreadStart, jobject)

/* os.OSUIControl: the stand-in holds no control attributes, so every getter gives the default */
FN(jstring, os_OSUIControl, callControlActionReturn)(JNIEnv *e, jclass o, jlong p, jstring s) { ev(e, "callControlActionReturn ptr=%P %S", p, s); return empty(e); }
FN(void, os_OSUIControl, callControlAction)(JNIEnv *e, jclass o, jlong p, jstring s) { ev(e, "callControlAction ptr=%P %S", p, s); }

/* "#RRGGBB" (opaque) or "#AARRGGBB"; 0 (transparent) for anything else */
FN(jint, os_OSUIControl, getColorValue)(JNIEnv *e, jclass o, jstring s)
{
	const char *c;
	char *end;
	unsigned long v = 0;
	size_t n;
	if (s == NULL || (c = (*e)->GetStringUTFChars(e, s, NULL)) == NULL)
		return 0;
	n = strlen(c);
	if (c[0] == '#' && (n == 7 || n == 9)) {
		v = strtoul(c + 1, &end, 16);
		if (*end != 0)
			v = 0;
		else if (n == 7)
			v |= 0xFF000000UL;
	}
	(*e)->ReleaseStringUTFChars(e, s, c);
	return (jint)(unsigned int)v;
}

#define ATTR(T, m) FN(T, os_OSUIControl, m)(JNIEnv *e, jclass o, jlong p, jstring a, jint f, T d) { return d; }
ATTR(jlong, getAttrLong)
ATTR(jdouble, getAttrDouble)
ATTR(jboolean, getAttrBoolean)
ATTR(jint, getAttrColor)
ATTR(jint, getAttrAlign)
FN(jstring, os_OSUIControl, getAttrString)(JNIEnv *e, jclass o, jlong p, jstring a, jint f) { return empty(e); }
FN(jbyteArray, os_OSUIControl, getAttrByteArray)(JNIEnv *e, jclass o, jlong p, jstring a, jint f) { return (*e)->NewByteArray(e, 0); }
FN(jboolean, os_OSUIControl, isAttrExists)(JNIEnv *e, jclass o, jlong p, jstring a) { return JNI_FALSE; }
FN(jboolean, os_OSUIControl, getDrawBorderFlag)(JNIEnv *e, jclass o, jlong p) { return JNI_FALSE; }
FN(jlong, os_OSUIControl, getCtrlValueLong)(JNIEnv *e, jclass o, jlong p, jstring a) { return 0; }

/* ---------------------------------------------------------------- util */

EV_II(util_ViewUtil, nativeAlertClicked, jclass)
EV_J(util_TimerUtil, occurTimerSignal, jclass)
EV_J(util_ThreadUtil, occurThreadSignal, jclass)
FN(void, util_MediaUtil, nativeOnCompletion)(JNIEnv *e, jclass o, jint i, jlong p) { ev(e, "nativeOnCompletion index=%I ptr=%P", i, p); }

/* ---------------------------------------------------------------- io.NIOSocket */

#define EV_A(m) FN(void, io_NIOSocket, m)(JNIEnv *e, jobject o, jint a) { ev(e, #m " ptr=%P", (jlong)a); }
EV_A(threadStart)
EV_A(pollingThreadStart)
EV_A(checkPolling)
EV_A(sendPolling)
EV_A(readableState)
FN(void, io_NIOSocket, nativeDisconnect)(JNIEnv *e, jobject o, jint a) { ev(e, "nativeDisconnect ptr=%P", (jlong)a); disconnect(e, o); }

/* ---------------------------------------------------------------- views */

/* the engine's peers draw nothing here and describe themselves with "" */
#define DRAW(cls) \
	FN(void, cls, skiaDraw)(JNIEnv *e, jobject o, jobject canvas, jlong p) { } \
	FN(void, cls, skiaDrawBoarder)(JNIEnv *e, jobject o, jobject canvas, jlong p) { }
#define DESC(cls) FN(jstring, cls, nativeGetDescription)(JNIEnv *e, jobject o, jlong p) { return empty(e); }
#define TOUCH(cls, m) FN(jboolean, cls, m)(JNIEnv *e, jobject o, jlong p, jint n, jint c, jfloat x1, jfloat y1, jfloat x2, jfloat y2) \
	{ ev(e, #m " ptr=%P %I,%I x1=%F y1=%F x2=%F y2=%F", p, n, c, x1, y1, x2, y2); return JNI_FALSE; }
#define TOUCHES(cls) TOUCH(cls, touchesBegan) TOUCH(cls, touchesMoved) TOUCH(cls, touchesEnded) TOUCH(cls, touchesCancelled)
#define LONGCLICK(m) FN(jboolean, view_ViewEx, m)(JNIEnv *e, jobject o, jlong p, jfloat x1, jfloat y1, jfloat x2, jfloat y2, jfloat x3, jfloat y3) \
	{ ev(e, #m " ptr=%P x1=%F y1=%F x2=%F y2=%F x3=%F y3=%F", p, x1, y1, x2, y2, x3, y3); return JNI_FALSE; }
#define SCROLL(cls) FN(void, cls, scrollViewDidScroll)(JNIEnv *e, jobject o, jlong p, jfloat x, jfloat y) { ev(e, "scrollViewDidScroll ptr=%P x=%F y=%F", p, x, y); }

DRAW(view_ViewEx) DESC(view_ViewEx) TOUCHES(view_ViewEx)
LONGCLICK(longClickBegan) LONGCLICK(longClickMoved) LONGCLICK(longClickCancelled) LONGCLICK(longClickEnded)

DRAW(view_TextViewEx) DESC(view_TextViewEx)
DRAW(view_ImageViewEx) DESC(view_ImageViewEx)
DRAW(view_RelativeLayoutEx) DESC(view_RelativeLayoutEx) TOUCHES(view_RelativeLayoutEx)
DRAW(view_HtmlViewEx) DESC(view_HtmlViewEx) TOUCHES(view_HtmlViewEx) SCROLL(view_HtmlViewEx)
DRAW(view_MenuScreen) DESC(view_MenuScreen) TOUCHES(view_MenuScreen) SCROLL(view_MenuScreen)
DRAW(view_GridViewEx) DESC(view_GridViewEx) TOUCHES(view_GridViewEx) SCROLL(view_GridViewEx)

/*
 * A list's rows and a picker's components are data the engine holds for the control; here the
 * script keeps them in an array variable named by the control's pointer as the log prints it
 * ("0x1001"):
 *  - ListViewEx, row r: [r][0] text, [r][1] height, [r][2] 1 if deletable, [r][3] 1 if movable;
 *  - PickerViewEx, component c: [c][0] width, [c][1] row height, [c][2] 1 if it loops, [c][3 + i]
 *    the text of its row i.
 */
static void ctlName(char *t, size_t n, jlong p) { snprintf(t, n, "0x%llx", (unsigned long long)p); }

/* cell [r][c] as a String, NULL when the script set none */
static jstring ctlText(JNIEnv *e, jlong p, int r, int c)
{
	char t[32];
	jstring n, s = NULL;
	jbyteArray a;
	ctlName(t, sizeof t, p);
	n = (*e)->NewStringUTF(e, t);
	if ((a = vget(e, n, ANYSCOPE, r, c)) != NULL)
		s = newString(e, a);
	(*e)->DeleteLocalRef(e, a);
	(*e)->DeleteLocalRef(e, n);
	return s;
}

/* cell [r][c] as a number, 0 when not set */
static double ctlNum(JNIEnv *e, jlong p, int r, int c)
{
	jstring s = ctlText(e, p, r, c);
	const char *u;
	double d = 0;
	if (s != NULL && (u = (*e)->GetStringUTFChars(e, s, NULL)) != NULL) {
		d = atof(u);
		(*e)->ReleaseStringUTFChars(e, s, u);
	}
	(*e)->DeleteLocalRef(e, s);
	return d;
}

/* the rows (r < 0) or the cells of row r: the highest index + 1 */
static int ctlCount(jlong p, int r)
{
	char t[32];
	int n = 0, i;
	Var *v;
	ctlName(t, sizeof t, p);
	pthread_mutex_lock(&g_lock);
	for (v = g_vars; v != NULL; v = v->next)
		if (v->row != NOINDEX && strcmp(v->name, t) == 0 && (i = r < 0 ? v->row : v->row == r ? v->col : -1) + 1 > n)
			n = i + 1;
	pthread_mutex_unlock(&g_lock);
	return n;
}

/* the engine's cell for a list row: a RelativeLayoutEx (no peer of its own here) holding a TextView
 * with the row's text (the stand-in draws no text of its own), placed with ViewUtil.setLayoutParams */
static jobject rowView(JNIEnv *e, jobject list, jstring text, jint height)
{
	jclass vc = (*e)->FindClass(e, "android/view/View");
	jclass rc = (*e)->FindClass(e, "kr/co/belratix/smhplib/jni/view/RelativeLayoutEx");
	jclass tc = (*e)->FindClass(e, "android/widget/TextView");
	jclass uc = (*e)->FindClass(e, "kr/co/belratix/smhplib/jni/util/ViewUtil");
	jmethodID place = (*e)->GetStaticMethodID(e, uc, "setLayoutParams", "(Landroid/view/View;IIII)V");
	jobject ctx = (*e)->CallObjectMethod(e, list, (*e)->GetMethodID(e, vc, "getContext", "()Landroid/content/Context;"));
	jint width = (*e)->CallIntMethod(e, list, (*e)->GetMethodID(e, vc, "getWidth", "()I"));
	jobject cell = (*e)->NewObject(e, rc, (*e)->GetMethodID(e, rc, "<init>", "(Landroid/content/Context;)V"), ctx);
	jobject label = (*e)->NewObject(e, tc, (*e)->GetMethodID(e, tc, "<init>", "(Landroid/content/Context;)V"), ctx);
	(*e)->CallVoidMethod(e, label, (*e)->GetMethodID(e, tc, "setText", "(Ljava/lang/CharSequence;)V"), text);
	(*e)->CallStaticVoidMethod(e, uc, place, cell, 0, 0, width, height);
	(*e)->CallStaticVoidMethod(e, uc, place, label, 0, 0, width, height);
	(*e)->CallVoidMethod(e, cell, (*e)->GetMethodID(e, rc, "addView", "(Landroid/view/View;)V"), label);
	(*e)->DeleteLocalRef(e, label);
	(*e)->DeleteLocalRef(e, ctx);
	(*e)->DeleteLocalRef(e, uc);
	(*e)->DeleteLocalRef(e, tc);
	(*e)->DeleteLocalRef(e, rc);
	(*e)->DeleteLocalRef(e, vc);
	return cell;
}

/* view.ListViewEx: rows from the control's variable; deleting and moving are the script's */
DRAW(view_ListViewEx) DESC(view_ListViewEx)
FN(void, view_ListViewEx, deleteRow)(JNIEnv *e, jobject o, jlong p, jint s) { ev(e, "deleteRow ptr=%P %I", p, s); }
FN(jboolean, view_ListViewEx, canEditRow)(JNIEnv *e, jobject o, jlong p, jint r) { return ctlNum(e, p, r, 2) != 0; }
FN(jboolean, view_ListViewEx, canMoveRow)(JNIEnv *e, jobject o, jlong p, jint r) { return ctlNum(e, p, r, 3) != 0; }
FN(jint, view_ListViewEx, getCount)(JNIEnv *e, jobject o, jlong p) { return ctlCount(p, -1); }
FN(jfloat, view_ListViewEx, getRowHeight)(JNIEnv *e, jobject o, jlong p, jint r) { return (jfloat)ctlNum(e, p, r, 1); }
FN(jobject, view_ListViewEx, getView)(JNIEnv *e, jobject o, jlong p, jint r)
{
	jstring s = ctlText(e, p, r, 0);
	jobject v = s != NULL ? rowView(e, o, s, (jint)ctlNum(e, p, r, 1)) : NULL;
	(*e)->DeleteLocalRef(e, s);
	return v;
}
FN(void, view_ListViewEx, moveRow)(JNIEnv *e, jobject o, jlong p, jint s, jint t) { ev(e, "moveRow ptr=%P %I,%I", p, s, t); }
FN(void, view_ListViewEx, scrollViewDidScroll)(JNIEnv *e, jobject o, jlong p, jfloat off, jfloat pos, jint first, jint last, jint y)
	{ ev(e, "scrollViewDidScroll ptr=%P offset=%F pos=%F first=%I last=%I y=%I", p, off, pos, first, last, y); }
FN(void, view_ListViewEx, setRowFrame)(JNIEnv *e, jobject o, jlong p, jint s, jfloat l, jfloat t, jfloat w, jfloat h)
	{ ev(e, "setRowFrame ptr=%P %I x=%F y=%F w=%F h=%F", p, s, l, t, w, h); }

/* view.PickerViewEx: components from the control's variable; the row's text goes into the TextView */
FN(void, view_PickerViewEx, didSelectRow)(JNIEnv *e, jobject o, jlong p, jint c, jint r) { ev(e, "didSelectRow ptr=%P %I,%I", p, c, r); }
FN(jboolean, view_PickerViewEx, getCellLoop)(JNIEnv *e, jobject o, jlong p, jint c) { return ctlNum(e, p, c, 2) != 0; }
FN(jint, view_PickerViewEx, getComponentCount)(JNIEnv *e, jobject o, jlong p) { return ctlCount(p, -1); }
FN(jint, view_PickerViewEx, getCount)(JNIEnv *e, jobject o, jlong p, jint c) { int n = ctlCount(p, c) - 3; return n > 0 ? n : 0; }
FN(jstring, view_PickerViewEx, getView)(JNIEnv *e, jobject o, jlong p, jint c, jint r, jlong size, jobject view)
{
	jstring s = ctlText(e, p, c, 3 + r);
	jclass tc;
	if (s == NULL)
		return empty(e);
	tc = (*e)->FindClass(e, "android/widget/TextView");
	(*e)->CallVoidMethod(e, view, (*e)->GetMethodID(e, tc, "setText", "(Ljava/lang/CharSequence;)V"), s);
	(*e)->DeleteLocalRef(e, tc);
	return s;
}
FN(jfloat, view_PickerViewEx, getComponentWidth)(JNIEnv *e, jobject o, jlong p, jint c) { return (jfloat)ctlNum(e, p, c, 0); }
FN(jfloat, view_PickerViewEx, getRowHeight)(JNIEnv *e, jobject o, jlong p, jint c) { return (jfloat)ctlNum(e, p, c, 1); }

FN(void, view_PhotoGalleryView, onNativeClick)(JNIEnv *e, jobject o, jlong p, jboolean c) { ev(e, "onNativeClick ptr=%P %Z", p, c); }

/* view.EditTextEx */
EV_J(view_EditTextEx, clickDone, jobject)
FN(void, view_EditTextEx, focusChanged)(JNIEnv *e, jobject o, jlong p, jboolean f) { ev(e, "focusChanged ptr=%P %Z", p, f); }
/* true: the change is taken, EditTextEx goes on with it */
FN(jboolean, view_EditTextEx, shouldChange)(JNIEnv *e, jobject o, jlong p, jstring t, jint s, jint b, jint a)
	{ ev(e, "shouldChange ptr=%P %S start=%I before=%I after=%I", p, t, s, b, a); return JNI_TRUE; }
FN(void, view_EditTextEx, skiaDraw)(JNIEnv *e, jobject o, jobject canvas, jlong p, jstring t, jint w, jint h) { }
FN(void, view_EditTextEx, skiaDrawBoarder)(JNIEnv *e, jobject o, jobject canvas, jlong p, jstring t) { }
EV_J(view_EditTextEx, textChanged, jobject)
EV_V(view_EditTextEx, nativeClearFocus, jobject)
/* no insets of its own: the RectF is left as given */
FN(void, view_EditTextEx, textRectForBounds)(JNIEnv *e, jobject o, jlong p, jobject bounds) { }
DESC(view_EditTextEx)

/* view.WebViewNative: true lets the page load and the default alert run */
EV_J(view_WebViewNative, luanchMoviePlayer, jobject)
EV_J(view_WebViewNative, returnWebView, jobject)
DESC(view_WebViewNative)
FN(jboolean, view_WebViewNative, runJavaScriptAlertPanelWithMessage)(JNIEnv *e, jobject o, jlong p, jstring m) { ev(e, "runJavaScriptAlertPanelWithMessage ptr=%P %S", p, m); return JNI_TRUE; }
FN(jboolean, view_WebViewNative, shouldStartLoad)(JNIEnv *e, jobject o, jlong p, jstring u, jboolean h) { ev(e, "shouldStartLoad ptr=%P %S %Z", p, u, h); return JNI_TRUE; }

/* view.VideoViewNative */
EV_J(view_VideoViewNative, nativeOnCompletion, jobject)
EV_J(view_VideoViewNative, nativeOnError, jobject)
EV_J(view_VideoViewNative, nativeOnPrePared, jobject)
DESC(view_VideoViewNative)
EV_J(view_VideoViewNative, OnClicked, jobject)
