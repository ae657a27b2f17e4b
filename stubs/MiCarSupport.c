/*
 * STAND-IN for the native MiCarSupport link library that JniTransport loads. It is not the device
 * link: the peer device is any TCP client of 127.0.0.1 at the port that the environment variable
 * LINK_PORT names (7300 when unset), one peer at a time.
 *
 * Each line that the peer sends is one event from the peer device (numbers decimal, bytes hex):
 *   state S L D    calls JniTransport.callback(S, L, D)
 *   data HEX       calls JniTransport.callback(bytes, length)
 *   stream T HEX   calls JniTransport.callbackStreamData(T, bytes, length)
 * Each native call of JniTransport writes one line to the peer, its name and its arguments, a byte
 * array as the hex of its first len bytes: "notifyCommand 267 0 0", "notifyCustomData 0 FFEE...".
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

struct link {
	int listen_fd;
	int peer_fd;
	volatile int stopping;
	pthread_t thread;
	jobject transport;
	jmethodID on_data, on_state, on_stream;
};

static JavaVM *vm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct link *current;

/* Bytes from hex, or NULL when the text is not whole bytes of hex */
static jbyteArray from_hex(JNIEnv *env, const char *hex, jint *len)
{
	size_t n = strlen(hex), i;
	if (n % 2 || strspn(hex, "0123456789abcdefABCDEF") != n) {
		fprintf(stderr, "MiCarSupport stand-in: not hex: %s\n", hex);
		return NULL;
	}
	jbyte *bytes = malloc(n / 2 + 1);
	for (i = 0; i < n / 2; i++) {
		unsigned int b;
		sscanf(hex + 2 * i, "%2x", &b);
		bytes[i] = (jbyte) b;
	}
	*len = (jint) (n / 2);
	jbyteArray array = (*env)->NewByteArray(env, *len);
	(*env)->SetByteArrayRegion(env, array, 0, *len, bytes);
	free(bytes);
	return array;
}

static void handle_line(JNIEnv *env, struct link *l, char *line)
{
	int s, lv, d, t, off = 0;
	jint len;
	jbyteArray bytes = NULL;
	line[strcspn(line, "\r")] = 0;
	if (sscanf(line, "state %d %d %d", &s, &lv, &d) == 3) {
		(*env)->CallVoidMethod(env, l->transport, l->on_state, s, lv, d);
	} else if (strncmp(line, "data ", 5) == 0) {
		if ((bytes = from_hex(env, line + 5, &len)))
			(*env)->CallVoidMethod(env, l->transport, l->on_data, bytes, len);
	} else if (sscanf(line, "stream %d %n", &t, &off) == 1 && off > 0) {
		if ((bytes = from_hex(env, line + off, &len)))
			(*env)->CallVoidMethod(env, l->transport, l->on_stream, t, bytes, len);
	} else if (*line) {
		fprintf(stderr, "MiCarSupport stand-in: unknown line: %s\n", line);
	}
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionDescribe(env);
	if (bytes)
		(*env)->DeleteLocalRef(env, bytes);
}

static void read_lines(JNIEnv *env, struct link *l, int fd)
{
	size_t size = 4096, used = 0;
	char *buf = malloc(size), *start, *nl;
	ssize_t n;
	while ((n = recv(fd, buf + used, size - used - 1, 0)) > 0) {
		used += n;
		start = buf;
		while ((nl = memchr(start, '\n', buf + used - start))) {
			*nl = 0;
			handle_line(env, l, start);
			start = nl + 1;
		}
		used -= start - buf;
		memmove(buf, start, used);
		if (used == size - 1)
			buf = realloc(buf, size *= 2);
	}
	free(buf);
}

/* Accepts one peer at a time until uninitTransport, then frees the link */
static void *run(void *arg)
{
	struct link *l = arg;
	JNIEnv *env;
	(*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
	while (!l->stopping) {
		int fd = accept(l->listen_fd, NULL, NULL);
		if (fd < 0)
			continue;
		pthread_mutex_lock(&lock);
		l->peer_fd = l->stopping ? -1 : fd;
		pthread_mutex_unlock(&lock);
		if (l->peer_fd >= 0)
			read_lines(env, l, fd);
		pthread_mutex_lock(&lock);
		l->peer_fd = -1;
		pthread_mutex_unlock(&lock);
		close(fd);
	}
	close(l->listen_fd);
	(*env)->DeleteGlobalRef(env, l->transport);
	free(l);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

/* Writes one line to the peer: 0, or -1 when no peer is connected */
static jint send_line(const char *line)
{
	size_t n = strlen(line), off = 0;
	ssize_t w = 0;
	pthread_mutex_lock(&lock);
	if (current && current->peer_fd >= 0)
		while (off < n && (w = send(current->peer_fd, line + off, n - off, MSG_NOSIGNAL)) > 0)
			off += w;
	pthread_mutex_unlock(&lock);
	return off == n && n > 0 ? 0 : -1;
}

static jint send_bytes(JNIEnv *env, const char *name, jint type, jbyteArray data, jint len)
{
	jint have = data ? (*env)->GetArrayLength(env, data) : 0, i;
	if (len > have)
		len = have;
	if (len < 0)
		len = 0;
	jbyte *bytes = malloc(len + 1);
	char *line = malloc(strlen(name) + 16 + 2 * len), *p = line;
	if (len)
		(*env)->GetByteArrayRegion(env, data, 0, len, bytes);
	p += sprintf(p, "%s %d ", name, type);
	for (i = 0; i < len; i++)
		p += sprintf(p, "%02X", (unsigned char) bytes[i]);
	strcpy(p, "\n");
	jint rc = send_line(line);
	free(bytes);
	free(line);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_valvoria_micar_kernel_jni_JniTransport_initTransport(JNIEnv *env, jobject self)
{
	const char *port = getenv("LINK_PORT");
	struct sockaddr_in addr;
	int fd = socket(AF_INET, SOCK_STREAM, 0), one = 1;
	memset(&addr, 0, sizeof addr);
	addr.sin_family = AF_INET;
	addr.sin_port = htons(port ? atoi(port) : 7300);
	addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
	if (fd < 0 || bind(fd, (struct sockaddr *) &addr, sizeof addr) < 0 || listen(fd, 1) < 0) {
		perror("MiCarSupport stand-in: cannot listen");
		if (fd >= 0)
			close(fd);
		return -1;
	}
	/* Ids from the object itself: FindClass on the link's own thread sees no project class */
	jclass cls = (*env)->GetObjectClass(env, self);
	struct link *l = calloc(1, sizeof *l);
	l->listen_fd = fd;
	l->peer_fd = -1;
	l->transport = (*env)->NewGlobalRef(env, self);
	l->on_data = (*env)->GetMethodID(env, cls, "callback", "([BI)V");
	l->on_state = (*env)->GetMethodID(env, cls, "callback", "(III)V");
	l->on_stream = (*env)->GetMethodID(env, cls, "callbackStreamData", "(I[BI)V");
	(*env)->GetJavaVM(env, &vm);
	pthread_mutex_lock(&lock);
	current = l;
	pthread_mutex_unlock(&lock);
	pthread_create(&l->thread, NULL, run, l);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_valvoria_micar_kernel_jni_JniTransport_uninitTransport(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	struct link *l = current;
	current = NULL;
	if (!l) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	pthread_t thread = l->thread;
	l->stopping = 1;
	shutdown(l->listen_fd, SHUT_RDWR);
	if (l->peer_fd >= 0)
		shutdown(l->peer_fd, SHUT_RDWR);
	pthread_mutex_unlock(&lock);
	/* Called from a callback on the link's own thread, the thread ends once the callback returns */
	if (pthread_equal(thread, pthread_self()))
		pthread_detach(thread);
	else
		pthread_join(thread, NULL);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_valvoria_micar_kernel_jni_JniTransport_notifyData(JNIEnv *env, jobject self, jint type, jbyteArray data, jint len)
{
	return send_bytes(env, "notifyData", type, data, len);
}

JNIEXPORT jint JNICALL Java_com_valvoria_micar_kernel_jni_JniTransport_notifyCustomData(JNIEnv *env, jobject self, jint type, jbyteArray data, jint len)
{
	return send_bytes(env, "notifyCustomData", type, data, len);
}

JNIEXPORT jint JNICALL Java_com_valvoria_micar_kernel_jni_JniTransport_notifyMiCarAppRect(JNIEnv *env, jobject self, jint left, jint right, jint width, jint height)
{
	char line[80];
	snprintf(line, sizeof line, "notifyMiCarAppRect %d %d %d %d\n", left, right, width, height);
	return send_line(line);
}

JNIEXPORT jint JNICALL Java_com_valvoria_micar_kernel_jni_JniTransport_notifyCommand(JNIEnv *env, jobject self, jint command, jint attr, jint data)
{
	char line[80];
	snprintf(line, sizeof line, "notifyCommand %d %d %d\n", command, attr, data);
	return send_line(line);
}

JNIEXPORT jstring JNICALL Java_com_valvoria_micar_kernel_jni_JniTransport_Hello(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "MiCarSupport stand-in: a TCP peer on 127.0.0.1, no device");
}
