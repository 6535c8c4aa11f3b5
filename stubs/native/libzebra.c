/* Stand-in for the video downloader library (zebra): the JNI calls of com.lenovo.zebra.download.MMDownloadNative and utils.LogUtils. addDownload fetches the url over HTTP into the local folder (resuming a part already there) on its own thread and reports to postEventFromNative: 2 started, 7 progress (percent), 8 complete, 100 failed (the HTTP status, or 0 when it cannot connect); deleteDownload stops it (5). Host names are resolved by the JVM, as the app's other connections are. */
#define _GNU_SOURCE
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <unistd.h>

#define MAX 32

static JavaVM *vm;
static jclass nativeClass;
static jmethodID postEvent;
static jobject listenerRef;
static int logLevel;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
/* The downloads the library was given: id, url, cookie, local folder, and whether a transfer runs or was stopped. */
static struct { jlong id; char url[1024], cookie[512], local[512]; int running, stop; } items[MAX];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
	vm = jvm;
	return JNI_VERSION_1_6;
}

static void post(JNIEnv *env, int what, jlong id, int arg) {
	pthread_mutex_lock(&lock);
	jobject ref = listenerRef;
	pthread_mutex_unlock(&lock);
	if (ref && nativeClass)
		(*env)->CallStaticVoidMethod(env, nativeClass, postEvent, ref, what, (jint) id, arg, NULL);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
}

/* The item of this id, made if new; -1 when the table is full. Called under lock. */
static int slot(jlong id) {
	int free = -1;
	for (int i = 0; i < MAX; i++) {
		if (items[i].id == id && items[i].url[0])
			return i;
		if (!items[i].url[0] && free < 0)
			free = i;
	}
	if (free >= 0) {
		memset(&items[free], 0, sizeof items[free]);
		items[free].id = id;
	}
	return free;
}

static void copy(JNIEnv *env, jstring s, char *out, int size) {
	out[0] = 0;
	if (!s)
		return;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

/* Keeps the download's url, cookie and folder; false (IllegalArgumentException thrown) when the url is not http or there is no folder. */
static int remember(JNIEnv *env, jlong id, jstring url, jstring cookie, jstring local, int *index) {
	char u[1024], l[512];
	copy(env, url, u, sizeof u);
	copy(env, local, l, sizeof l);
	if (strncmp(u, "http://", 7) || !l[0]) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "url or local path not usable");
		return 0;
	}
	pthread_mutex_lock(&lock);
	int i = slot(id);
	if (i >= 0) {
		strcpy(items[i].url, u);
		copy(env, cookie, items[i].cookie, sizeof items[i].cookie);
		strcpy(items[i].local, l);
	}
	pthread_mutex_unlock(&lock);
	*index = i;
	return 1;
}

/* The address the JVM gives a host name. */
static int resolve(JNIEnv *env, const char *host, char *ip, int size) {
	jclass ia = (*env)->FindClass(env, "java/net/InetAddress");
	jmethodID byName = (*env)->GetStaticMethodID(env, ia, "getByName", "(Ljava/lang/String;)Ljava/net/InetAddress;");
	jobject addr = (*env)->CallStaticObjectMethod(env, ia, byName, (*env)->NewStringUTF(env, host));
	if ((*env)->ExceptionCheck(env) || !addr) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	jstring s = (jstring) (*env)->CallObjectMethod(env, addr, (*env)->GetMethodID(env, ia, "getHostAddress", "()Ljava/lang/String;"));
	copy(env, s, ip, size);
	return ip[0] != 0;
}

/* read(), again when a signal interrupts it. */
static int take(int s, char *buf, int size) {
	int r;
	while ((r = read(s, buf, size)) < 0 && errno == EINTR)
		;
	return r;
}

static int stopped(int i) {
	pthread_mutex_lock(&lock);
	int s = items[i].stop;
	pthread_mutex_unlock(&lock);
	return s;
}

static void *transfer(void *arg) {
	int i = (int) (long) arg;
	JNIEnv *env;
	(*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
	char url[1024], cookie[512], local[512], host[256], ip[64], path[1024], file[1024];
	pthread_mutex_lock(&lock);
	jlong id = items[i].id;
	strcpy(url, items[i].url);
	strcpy(cookie, items[i].cookie);
	strcpy(local, items[i].local);
	pthread_mutex_unlock(&lock);
	post(env, 2, id, 0);

	int port = 80, status = 0;
	const char *rest = url + 7, *slash = strchr(rest, '/');
	int hostLen = slash ? (int) (slash - rest) : (int) strlen(rest);
	snprintf(host, sizeof host, "%.*s", hostLen, rest);
	snprintf(path, sizeof path, "%s", slash ? slash : "/");
	char *colon = strchr(host, ':');
	if (colon) {
		port = atoi(colon + 1);
		*colon = 0;
	}
	const char *name = strrchr(path, '/') + 1;
	int nameLen = (int) strcspn(name, "?");
	mkdir(local, 0755);
	snprintf(file, sizeof file, "%s%s%.*s", local, local[strlen(local) - 1] == '/' ? "" : "/", nameLen ? nameLen : 5, nameLen ? name : "video");
	struct stat st;
	long have = stat(file, &st) == 0 ? (long) st.st_size : 0;

	int s = -1;
	struct sockaddr_in to = { .sin_family = AF_INET, .sin_port = htons(port) };
	if (resolve(env, host, ip, sizeof ip) && inet_pton(AF_INET, ip, &to.sin_addr) == 1) {
		s = socket(AF_INET, SOCK_STREAM, 0);
		if (s >= 0 && connect(s, (struct sockaddr *) &to, sizeof to) < 0) {
			close(s);
			s = -1;
		}
	}
	if (s >= 0) {
		char req[3072];
		int n = snprintf(req, sizeof req, "GET %s HTTP/1.0\r\nHost: %s\r\n", path, host);
		if (cookie[0])
			n += snprintf(req + n, sizeof req - n, "Cookie: %s\r\n", cookie);
		if (have > 0)
			n += snprintf(req + n, sizeof req - n, "Range: bytes=%ld-\r\n", have);
		n += snprintf(req + n, sizeof req - n, "Connection: close\r\n\r\n");
		write(s, req, n);

		char head[8192];
		int got = 0;
		char *body = NULL;
		while (got < (int) sizeof head - 1 && !body) {
			int r = take(s, head + got, sizeof head - 1 - got);
			if (r <= 0)
				break;
			got += r;
			head[got] = 0;
			body = strstr(head, "\r\n\r\n");
		}
		if (body) {
			sscanf(head, "HTTP/%*s %d", &status);
			body += 4;
			char *len = strcasestr(head, "\r\nContent-Length:");
			long length = len ? atol(len + 17) : -1, done = 0;
			if (status == 200)
				have = 0;
			if (status == 200 || status == 206) {
				FILE *out = fopen(file, have > 0 ? "ab" : "wb");
				long total = length < 0 ? -1 : have + length;
				int lastPercent = -1;
				char buf[16384];
				int chunk = got - (int) (body - head);
				memcpy(buf, body, chunk);
				while (out && chunk >= 0 && !stopped(i)) {
					fwrite(buf, 1, chunk, out);
					done += chunk;
					int percent = total > 0 ? (int) ((have + done) * 100 / total) : 0;
					if (percent != lastPercent && percent < 100)
						post(env, 7, id, lastPercent = percent);
					if ((chunk = take(s, buf, sizeof buf)) == 0)
						break;
				}
				if (out)
					fclose(out);
				if (!stopped(i))
					status = out && (length < 0 || done == length) ? 0 : 1;
			}
		}
		close(s);
	}
	pthread_mutex_lock(&lock);
	int stop = items[i].stop;
	items[i].running = 0;
	items[i].stop = 0;
	pthread_mutex_unlock(&lock);
	if (stop)
		post(env, 5, id, 0);
	else if (status == 0)
		post(env, 8, id, 0);
	else
		post(env, 100, id, status);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

JNIEXPORT void JNICALL Java_com_lenovo_zebra_download_MMDownloadNative_native_1init(JNIEnv *env, jclass cls) {
	nativeClass = (*env)->NewGlobalRef(env, cls);
	postEvent = (*env)->GetStaticMethodID(env, cls, "postEventFromNative", "(Ljava/lang/Object;IIILjava/lang/Object;)V");
}

JNIEXPORT void JNICALL Java_com_lenovo_zebra_download_MMDownloadNative_native_1setup(JNIEnv *env, jobject self, jobject weak) {
	pthread_mutex_lock(&lock);
	listenerRef = (*env)->NewGlobalRef(env, weak);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_lenovo_zebra_download_MMDownloadNative_native_1finalize(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX; i++)
		items[i].stop = items[i].running;
	pthread_mutex_unlock(&lock);
}

/* Registers a download (url, cookie, folder) without fetching anything yet. */
JNIEXPORT void JNICALL Java_com_lenovo_zebra_download_MMDownloadNative_addDownloadHead(JNIEnv *env, jobject self, jlong id, jstring url, jstring cookie, jstring local) {
	int i;
	remember(env, id, url, cookie, local, &i);
}

JNIEXPORT void JNICALL Java_com_lenovo_zebra_download_MMDownloadNative_addDownload(JNIEnv *env, jobject self, jlong id, jstring url, jstring cookie, jstring local) {
	int i;
	if (!remember(env, id, url, cookie, local, &i))
		return;
	pthread_mutex_lock(&lock);
	int start = i >= 0 && !items[i].running;
	if (start) {
		items[i].running = 1;
		items[i].stop = 0;
	}
	pthread_mutex_unlock(&lock);
	if (i < 0) {
		post(env, 100, id, 0);
		return;
	}
	pthread_t t;
	if (start && pthread_create(&t, NULL, transfer, (void *) (long) i) == 0)
		pthread_detach(t);
}

/* Stops the download's transfer (it reports 5 when it ends); the item is forgotten unless it is still running. */
JNIEXPORT void JNICALL Java_com_lenovo_zebra_download_MMDownloadNative_deleteDownload(JNIEnv *env, jobject self, jlong id, jint status) {
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX; i++)
		if (items[i].id == id && items[i].url[0]) {
			if (items[i].running)
				items[i].stop = 1;
			else
				items[i].url[0] = 0;
		}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_lenovo_zebra_utils_LogUtils__1setNativeLog(JNIEnv *env, jclass cls, jint level) {
	logLevel = level;
}

JNIEXPORT void JNICALL Java_com_lenovo_zebra_utils_LogUtils_native_1init(JNIEnv *env, jclass cls) {
}
