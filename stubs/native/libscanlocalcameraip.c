/* Stand-in for the camera scan library (scanlocalcameraip): the JNI calls of broadcastip.BroadcastCameraIP. A scan sends {"type":"scan"} by UDP to port 5000 of every address of the phone's /24 (or to 255.255.255.255 without one) and keeps, for 3 s, the cameras' answers: their camera_id and node_id (mac) with the address they came from. */
#include <jni.h>
#include <arpa/inet.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define PORT 5000
#define MAX 64

static struct { char id[64]; char ip[16]; } found[MAX];
static int count;
static int scanning = -1;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void remember(const char *id, const char *ip) {
	if (!*id)
		return;
	pthread_mutex_lock(&lock);
	int i = 0;
	while (i < count && strcmp(found[i].id, id))
		i++;
	if (i < MAX) {
		snprintf(found[i].id, sizeof found[i].id, "%s", id);
		snprintf(found[i].ip, sizeof found[i].ip, "%s", ip);
		if (i == count)
			count++;
	}
	pthread_mutex_unlock(&lock);
}

/* The string value of "name" in a flat JSON text, or "". */
static void field(const char *json, const char *name, char *out, int size) {
	char key[32];
	snprintf(key, sizeof key, "\"%s\":\"", name);
	const char *at = strstr(json, key);
	int n = 0;
	if (at)
		for (at += strlen(key); *at && *at != '"' && n < size - 1; at++)
			out[n++] = *at;
	out[n] = 0;
}

static void *listen_answers(void *arg) {
	int s = (int) (long) arg;
	char buf[1024], id[64], ip[16];
	struct sockaddr_in from;
	socklen_t len = sizeof from;
	int n;
	while ((n = recvfrom(s, buf, sizeof buf - 1, 0, (struct sockaddr *) &from, &len)) > 0) {
		buf[n] = 0;
		inet_ntop(AF_INET, &from.sin_addr, ip, sizeof ip);
		field(buf, "camera_id", id, sizeof id);
		remember(id, ip);
		field(buf, "node_id", id, sizeof id);
		remember(id, ip);
		len = sizeof from;
	}
	close(s);
	pthread_mutex_lock(&lock);
	if (scanning == s)
		scanning = -1;
	pthread_mutex_unlock(&lock);
	return NULL;
}

static jint scan(JNIEnv *env, jstring user, jstring address) {
	const char *u = user ? (*env)->GetStringUTFChars(env, user, NULL) : "";
	const char *a = address ? (*env)->GetStringUTFChars(env, address, NULL) : "";
	char msg[256];
	snprintf(msg, sizeof msg, "{\"type\":\"scan\",\"user_id\":\"%s\"}", u);
	struct in_addr phone;
	int sweep = inet_pton(AF_INET, a, &phone) == 1 && phone.s_addr != INADDR_BROADCAST;
	if (user)
		(*env)->ReleaseStringUTFChars(env, user, u);
	if (address)
		(*env)->ReleaseStringUTFChars(env, address, a);

	int s = socket(AF_INET, SOCK_DGRAM, 0);
	if (s < 0)
		return -1;
	int on = 1;
	setsockopt(s, SOL_SOCKET, SO_BROADCAST, &on, sizeof on);
	struct timeval wait = { 3, 0 };
	setsockopt(s, SOL_SOCKET, SO_RCVTIMEO, &wait, sizeof wait);
	struct sockaddr_in to = { .sin_family = AF_INET, .sin_port = htons(PORT) };
	if (sweep) {
		unsigned int net = ntohl(phone.s_addr) & 0xffffff00;
		for (unsigned int host = 1; host < 255; host++) {
			to.sin_addr.s_addr = htonl(net | host);
			sendto(s, msg, strlen(msg), 0, (struct sockaddr *) &to, sizeof to);
		}
	} else {
		to.sin_addr.s_addr = INADDR_BROADCAST;
		sendto(s, msg, strlen(msg), 0, (struct sockaddr *) &to, sizeof to);
	}
	pthread_mutex_lock(&lock);
	scanning = s;
	pthread_mutex_unlock(&lock);
	pthread_t t;
	if (pthread_create(&t, NULL, listen_answers, (void *) (long) s)) {
		close(s);
		return -1;
	}
	pthread_detach(t);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_zalrerix_lelink2_broadcastip_BroadcastCameraIP_StartScanLocalCamera(JNIEnv *env, jobject self, jstring user, jstring address) {
	return scan(env, user, address);
}

/* Stops listening for answers; what was found stays. */
JNIEXPORT void JNICALL Java_com_zalrerix_lelink2_broadcastip_BroadcastCameraIP_EndScanCamera(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&lock);
	if (scanning >= 0)
		shutdown(scanning, SHUT_RDWR);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_zalrerix_lelink2_broadcastip_BroadcastCameraIP_GloablScanCamera(JNIEnv *env, jobject self, jstring user, jstring address) {
	scan(env, user, address);
}

/* The address a camera answered from, by its camera_id or mac; "" if none answered. */
JNIEXPORT jstring JNICALL Java_com_zalrerix_lelink2_broadcastip_BroadcastCameraIP_GetCameraIp(JNIEnv *env, jobject self, jstring id) {
	char ip[16] = "";
	if (id) {
		const char *key = (*env)->GetStringUTFChars(env, id, NULL);
		pthread_mutex_lock(&lock);
		for (int i = 0; i < count; i++)
			if (!strcmp(found[i].id, key))
				strcpy(ip, found[i].ip);
		pthread_mutex_unlock(&lock);
		(*env)->ReleaseStringUTFChars(env, id, key);
	}
	return (*env)->NewStringUTF(env, ip);
}
