/*
 * Stand-in for libfluidoboe, the native synth engine behind com.melvirio.fluidoboe.FluidOboe.
 * Nothing is synthesized and no audio device is opened: one scheduler thread takes the pending
 * notes and timers in time order, prints one line per note when it is due and calls
 * FluidOboeListener.onTimerCallback(timerId) when a timer is due.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <time.h>

struct event {
    long long due_ns;   /* CLOCK_MONOTONIC */
    int is_timer;
    int ch, note, velo; /* note */
    int timer_id;       /* timer */
    struct event *next;
};

static JavaVM *vm;
static jobject listener;
static struct event *pending; /* sorted by due time */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake;
static int started;
static int sample_rate, frames_per_burst;

static long long now_ns(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

static void schedule(struct event *ev, int offset_ms) {
    struct event **p;
    ev->due_ns = now_ns() + offset_ms * 1000000LL;
    pthread_mutex_lock(&lock);
    // After every event due at the same time or earlier, so equal times keep their call order.
    for (p = &pending; *p && (*p)->due_ns <= ev->due_ns; p = &(*p)->next) {
    }
    ev->next = *p;
    *p = ev;
    pthread_cond_signal(&wake);
    pthread_mutex_unlock(&lock);
}

static void *scheduler(void *arg) {
    JNIEnv *env;
    JavaVMAttachArgs args = { JNI_VERSION_1_6, "fluidoboe", NULL };
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, &args);
    for (;;) {
        struct event *ev;
        jobject l;
        pthread_mutex_lock(&lock);
        while (!pending || pending->due_ns > now_ns()) {
            if (pending) {
                struct timespec ts;
                ts.tv_sec = pending->due_ns / 1000000000LL;
                ts.tv_nsec = pending->due_ns % 1000000000LL;
                pthread_cond_timedwait(&wake, &lock, &ts);
            } else {
                pthread_cond_wait(&wake, &lock);
            }
        }
        ev = pending;
        pending = ev->next;
        l = listener ? (*env)->NewLocalRef(env, listener) : NULL;
        // Never call into Java with the lock held: the callback schedules and removes events.
        pthread_mutex_unlock(&lock);
        if (!ev->is_timer) {
            printf("fluidoboe: note on ch=%d note=%d vel=%d\n", ev->ch, ev->note, ev->velo);
            fflush(stdout);
        } else if (l) {
            // GetObjectClass, not FindClass: on this thread FindClass cannot see the app's classes.
            jclass cls = (*env)->GetObjectClass(env, l);
            jmethodID m = (*env)->GetMethodID(env, cls, "onTimerCallback", "(I)V");
            (*env)->CallVoidMethod(env, l, m, ev->timer_id);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
                (*env)->ExceptionClear(env);
            }
            (*env)->DeleteLocalRef(env, cls);
        }
        if (l) {
            (*env)->DeleteLocalRef(env, l);
        }
        free(ev);
    }
    return NULL;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    pthread_condattr_t attr;
    vm = jvm;
    pthread_condattr_init(&attr);
    pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
    pthread_cond_init(&wake, &attr);
    pthread_condattr_destroy(&attr);
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_melvirio_fluidoboe_FluidOboe_setDefaultFramesPerBurst(JNIEnv *env, jobject self, jint frames) {
    frames_per_burst = frames;
}

JNIEXPORT void JNICALL Java_com_melvirio_fluidoboe_FluidOboe_setDefaultSampleRate(JNIEnv *env, jobject self, jint rate) {
    sample_rate = rate;
}

JNIEXPORT void JNICALL Java_com_melvirio_fluidoboe_FluidOboe_startAudioEngine(JNIEnv *env, jobject self, jint rate, jstring path, jdouble latency_ms) {
    const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    pthread_t thread;
    sample_rate = rate;
    pthread_mutex_lock(&lock);
    if (!started) {
        started = 1;
        pthread_create(&thread, NULL, scheduler, NULL);
        pthread_detach(thread);
    }
    pthread_mutex_unlock(&lock);
    printf("fluidoboe: engine started rate=%d burst=%d latency=%.1fms soundfont=%s\n",
            sample_rate, frames_per_burst, latency_ms, p ? p : "(null)");
    fflush(stdout);
    if (p) {
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
}

JNIEXPORT void JNICALL Java_com_melvirio_fluidoboe_FluidOboe_setListener(JNIEnv *env, jobject self, jobject l) {
    jobject old;
    jobject ref = l ? (*env)->NewGlobalRef(env, l) : NULL;
    pthread_mutex_lock(&lock);
    old = listener;
    listener = ref;
    pthread_mutex_unlock(&lock);
    if (old) {
        (*env)->DeleteGlobalRef(env, old);
    }
}

JNIEXPORT void JNICALL Java_com_melvirio_fluidoboe_FluidOboe_removeAllEvents(JNIEnv *env, jobject self) {
    struct event *ev;
    pthread_mutex_lock(&lock);
    ev = pending;
    pending = NULL;
    pthread_mutex_unlock(&lock);
    while (ev) {
        struct event *next = ev->next;
        free(ev);
        ev = next;
    }
}

JNIEXPORT void JNICALL Java_com_melvirio_fluidoboe_FluidOboe_scheduleNoteOn(JNIEnv *env, jobject self, jint ch, jint note, jint velo, jint offset_ms) {
    struct event *ev = calloc(1, sizeof *ev);
    ev->ch = ch;
    ev->note = note;
    ev->velo = velo;
    schedule(ev, offset_ms);
}

JNIEXPORT void JNICALL Java_com_melvirio_fluidoboe_FluidOboe_allNotesOff(JNIEnv *env, jobject self, jint channel) {
    printf("fluidoboe: all notes off ch=%d\n", channel);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_melvirio_fluidoboe_FluidOboe_scheduleTimerCallback(JNIEnv *env, jobject self, jint ms, jint timer_id) {
    struct event *ev = calloc(1, sizeof *ev);
    ev->is_timer = 1;
    ev->timer_id = timer_id;
    schedule(ev, ms);
}
