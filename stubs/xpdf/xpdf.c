/*
 * xpdf.c - a small stand-in for BeamReader's native xpdf renderer (libxpdf.so).
 *
 * It implements the JNI methods of com.melbezo.beamreader.XPDFFile and hands the
 * real work to Debian's poppler-glib (parsing, text, links, outline, search) and
 * cairo (rasterising). One document is open at a time; all poppler calls are
 * serialised by one mutex, while abort(), abortOutlines(), cancelSearch() and
 * getPageProgress() only touch atomic ints and never take it.
 *
 * getDocPage() returns 1 when the page's text uses a non-embedded CID font, 2 when
 * it uses another non-embedded font outside the standard 14 (and Arial/TimesNewRoman
 * aliases), unless a file of that font's name (any extension) stands in /sdcard/.br.
 * abort() is sticky until the next render or setBitmapData(); abortOutlines() and
 * cancelSearch() stop the call that is running (cancelSearch also forgets the last
 * match that find() would continue from). No lock is held while find() calls Java.
 *
 * Build:
 *   gcc -shared -fPIC -O2 -o target/native/libxpdf.so stubs/xpdf/xpdf.c \
 *       -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       $(pkg-config --cflags --libs poppler-glib cairo)
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdatomic.h>
#include <string.h>
#include <dirent.h>
#include <poppler.h>
#include <cairo.h>

#define FONT_DIR  "/sdcard/.br"
#define HTML_DIR  "/sdcard/tmp"
#define HTML_FILE HTML_DIR "/page.html"
#define CLS(n)    "com/melbezo/beamreader/" n

typedef struct { char *name; PopplerFontType type; gboolean embedded; } FontRec;
typedef struct { char *title, *url; int page, level; } OutlineRec;

static pthread_mutex_t lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
static PopplerDocument *doc;
static int doc_gen;                     /* bumped on every open, guarded by lock */
static jobject bitmap;                  /* global ref: target of the next render */
static int bitmap_w, bitmap_h;
static double last_dpi = 72;
static GArray *fonts;                   /* FontRec of pages scanned so far */
static PopplerFontInfo *font_info;
static int fonts_scanned;
static char *find_text;                 /* last match: text, options, page, index */
static int find_opts, find_page, find_index, find_gen;

static atomic_int progress = 10000;
static atomic_int render_abort;         /* set by abort(), cleared by setBitmapData/next render */
static atomic_int outline_gen, search_gen;

/* ---- helpers ----------------------------------------------------------- */

static char *to_utf8(JNIEnv *env, jstring s)
{
    char *r = NULL;
    if (s) {
        const jchar *c = (*env)->GetStringChars(env, s, NULL);
        if (c) {
            r = g_utf16_to_utf8((const gunichar2 *)c, (*env)->GetStringLength(env, s), NULL, NULL, NULL);
            (*env)->ReleaseStringChars(env, s, c);
        }
    }
    return r ? r : g_strdup("");
}

static jstring to_jstring(JNIEnv *env, const char *s)
{
    char *v = g_utf8_make_valid(s ? s : "", -1);
    glong n = 0;
    gunichar2 *u = g_utf8_to_utf16(v, -1, NULL, &n, NULL);
    jstring r = (*env)->NewString(env, (const jchar *)(u ? u : (gunichar2 *)""), u ? (jsize)n : 0);
    g_free(u);
    g_free(v);
    return r;
}

static void set_int(JNIEnv *env, jclass c, jobject o, const char *field, int v)
{
    jfieldID f = (*env)->GetFieldID(env, c, field, "I");
    if (f) (*env)->SetIntField(env, o, f, v);
    else (*env)->ExceptionClear(env);
}

static void set_str(JNIEnv *env, jclass c, jobject o, const char *field, const char *v)
{
    jfieldID f = (*env)->GetFieldID(env, c, field, "Ljava/lang/String;");
    if (f) {
        jstring s = to_jstring(env, v);
        (*env)->SetObjectField(env, o, f, s);
        (*env)->DeleteLocalRef(env, s);
    } else (*env)->ExceptionClear(env);
}

static void set_point(JNIEnv *env, jobject pt, int x, int y)
{
    jclass c = (*env)->GetObjectClass(env, pt);
    set_int(env, c, pt, "x", x);
    set_int(env, c, pt, "y", y);
    (*env)->DeleteLocalRef(env, c);
}

static PopplerPage *get_page(int index0)
{
    if (!doc || index0 < 0 || index0 >= poppler_document_get_n_pages(doc)) return NULL;
    return poppler_document_get_page(doc, index0);
}

/* Page number (from 1) of a destination, resolving named ones; 0 when unknown. */
static int dest_page(PopplerDest *d)
{
    int p = 0;
    if (!d) return 0;
    if (d->type == POPPLER_DEST_NAMED) {
        PopplerDest *r = poppler_document_find_dest(doc, d->named_dest);
        if (r) { p = r->page_num; poppler_dest_free(r); }
    } else p = d->page_num;
    return p;
}

static void close_doc(void)
{
    guint i;
    if (font_info) poppler_font_info_free(font_info);
    font_info = NULL;
    if (fonts) {
        for (i = 0; i < fonts->len; i++) g_free(g_array_index(fonts, FontRec, i).name);
        g_array_free(fonts, TRUE);
    }
    fonts = NULL;
    fonts_scanned = 0;
    g_free(find_text);
    find_text = NULL;
    if (doc) g_object_unref(doc);
    doc = NULL;
    doc_gen++;
}

/* ---- font status ------------------------------------------------------- */

static const char *strip_subset(const char *n)
{
    const char *p = n;
    while (*p >= 'A' && *p <= 'Z') p++;
    return (p - n == 6 && *p == '+') ? p + 1 : n;
}

static gboolean is_standard(const char *n)
{
    static const char *std[] = { "Times-", "Times,", "TimesNewRoman", "Times New Roman", "Helvetica",
                                 "Courier", "Arial", "Symbol", "ZapfDingbats", NULL };
    int i;
    if (!strcmp(n, "Times")) return TRUE;
    for (i = 0; std[i]; i++)
        if (g_str_has_prefix(n, std[i])) return TRUE;
    return FALSE;
}

static gboolean font_file_present(const char *name)
{
    gboolean found = FALSE;
    struct dirent *e;
    DIR *d = opendir(FONT_DIR);
    if (!d) return FALSE;
    while (!found && (e = readdir(d))) {
        const char *dot = strrchr(e->d_name, '.');
        size_t n = dot && dot != e->d_name ? (size_t)(dot - e->d_name) : strlen(e->d_name);
        found = n == strlen(name) && !strncmp(e->d_name, name, n);
    }
    closedir(d);
    return found;
}

/* 1: a missing non-embedded CID font; 2: another missing non-standard font; 0: none. */
static int font_kind(const FontRec *f)
{
    if (f->embedded || !f->name) return 0;
    if (f->type >= POPPLER_FONT_TYPE_CID_TYPE0) return 1;
    if (f->type == POPPLER_FONT_TYPE_TYPE3 || f->type == POPPLER_FONT_TYPE_UNKNOWN) return 0;
    return is_standard(strip_subset(f->name)) ? 0 : 2;
}

/* Fonts are learnt from poppler's font scanner (page resources, pages 1..n, each
 * font once); which of them a page really uses comes from its text attributes. */
static int font_status(PopplerPage *page, int number)
{
    GList *attrs, *l;
    guint i;
    int status = 0;
    gboolean suspect = FALSE;

    if (!fonts) fonts = g_array_new(FALSE, FALSE, sizeof(FontRec));
    if (!font_info) font_info = poppler_font_info_new(doc);
    if (fonts_scanned < number) {
        PopplerFontsIter *it = NULL;
        if (poppler_font_info_scan(font_info, number - fonts_scanned, &it) && it) {
            do {
                const char *n = poppler_fonts_iter_get_full_name(it);
                FontRec f = { g_strdup(strip_subset(n ? n : "")), poppler_fonts_iter_get_font_type(it),
                              poppler_fonts_iter_is_embedded(it) };
                g_array_append_val(fonts, f);
            } while (poppler_fonts_iter_next(it));
        }
        if (it) poppler_fonts_iter_free(it);
        fonts_scanned = number;
    }
    for (i = 0; i < fonts->len; i++) suspect |= font_kind(&g_array_index(fonts, FontRec, i)) != 0;
    if (!suspect) return 0;

    attrs = poppler_page_get_text_attributes(page);
    for (i = 0; i < fonts->len && status != 1; i++) {
        FontRec *f = &g_array_index(fonts, FontRec, i);
        int kind = font_kind(f);
        if (!kind || (status && kind >= status)) continue;
        for (l = attrs; l; l = l->next) {
            PopplerTextAttributes *a = l->data;
            if (a->font_name && !strcmp(strip_subset(a->font_name), f->name)) {
                if (!font_file_present(f->name)) status = kind;
                break;
            }
        }
    }
    poppler_page_free_text_attributes(attrs);
    return status;
}

/* ---- document ------------------------------------------------------------ */

JNIEXPORT jint JNICALL Java_com_melbezo_beamreader_XPDFFile_open(JNIEnv *env, jobject self, jstring jpath,
                                                                 jstring jowner, jstring juser)
{
    char *path = to_utf8(env, jpath), *owner = to_utf8(env, jowner), *user = to_utf8(env, juser);
    char *abs = g_canonicalize_filename(path, NULL);
    char *uri = g_filename_to_uri(abs, NULL, NULL);
    GError *err = NULL;
    int rc = 1;

    pthread_mutex_lock(&lock);
    close_doc();
    if (uri) {
        doc = poppler_document_new_from_file(uri, *user ? user : NULL, &err);
        if (!doc && *owner && strcmp(owner, user) && g_error_matches(err, POPPLER_ERROR, POPPLER_ERROR_ENCRYPTED)) {
            g_clear_error(&err);
            doc = poppler_document_new_from_file(uri, owner, &err);
        }
        rc = doc ? 0 : g_error_matches(err, POPPLER_ERROR, POPPLER_ERROR_ENCRYPTED) ? 4 : 1;
    }
    pthread_mutex_unlock(&lock);
    if (err) g_error_free(err);
    g_free(uri); g_free(abs); g_free(path); g_free(owner); g_free(user);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_melbezo_beamreader_XPDFFile_getDocNumberOfPage(JNIEnv *env, jobject self, jstring path)
{
    int n;
    pthread_mutex_lock(&lock);
    n = doc ? poppler_document_get_n_pages(doc) : 0;
    pthread_mutex_unlock(&lock);
    return n;
}

JNIEXPORT void JNICALL Java_com_melbezo_beamreader_XPDFFile_getPageSize(JNIEnv *env, jobject self, jint index,
                                                                        jobject size, jint dpi)
{
    double w = 0, h = 0;
    PopplerPage *page;
    pthread_mutex_lock(&lock);
    if ((page = get_page(index))) {
        poppler_page_get_size(page, &w, &h);
        g_object_unref(page);
    }
    pthread_mutex_unlock(&lock);
    if (size) {
        set_point(env, size, (int)(w * dpi / 72.0 + 0.5), (int)(h * dpi / 72.0 + 0.5));
    }
}

JNIEXPORT void JNICALL Java_com_melbezo_beamreader_XPDFFile_convertCoords(JNIEnv *env, jobject self, jdouble x,
                                                                          jdouble y, jdouble dpi, jobject out)
{
    if (!out) return;
    set_point(env, out, (int)(x * dpi / 72.0), (int)(y * dpi / 72.0));
}

/* ---- rendering ------------------------------------------------------------ */

JNIEXPORT void JNICALL Java_com_melbezo_beamreader_XPDFFile_setBitmapData(JNIEnv *env, jobject self, jobject bmp,
                                                                          jint width, jint height)
{
    pthread_mutex_lock(&lock);
    if (bitmap) (*env)->DeleteGlobalRef(env, bitmap);
    bitmap = bmp ? (*env)->NewGlobalRef(env, bmp) : NULL;
    bitmap_w = width;
    bitmap_h = height;
    atomic_store(&render_abort, 0);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_melbezo_beamreader_XPDFFile_getPageProgress(JNIEnv *env, jobject self)
{
    return atomic_load(&progress);
}

JNIEXPORT void JNICALL Java_com_melbezo_beamreader_XPDFFile_abort(JNIEnv *env, jobject self)
{
    atomic_store(&render_abort, 1);
}

JNIEXPORT jint JNICALL Java_com_melbezo_beamreader_XPDFFile_getDocPage(JNIEnv *env, jobject self, jint number, jint dpi)
{
    PopplerPage *page;
    int status = 0;

    pthread_mutex_lock(&lock);
    atomic_store(&progress, 0);
    if (dpi <= 0) dpi = 72;
    if (!atomic_load(&render_abort) && (page = get_page(number - 1))) {
        double pw, ph, scale = dpi / 72.0;
        last_dpi = dpi;
        status = font_status(page, number);
        atomic_store(&progress, 2000);
        poppler_page_get_size(page, &pw, &ph);
        if (bitmap && !atomic_load(&render_abort)) {
            jclass bc = (*env)->GetObjectClass(env, bitmap);
            jmethodID gw = (*env)->GetMethodID(env, bc, "getWidth", "()I");
            jmethodID gh = (*env)->GetMethodID(env, bc, "getHeight", "()I");
            jmethodID sp = (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V");
            int w = (int)(pw * scale + 0.5), h = (int)(ph * scale + 0.5);
            if (gw && gh && sp) {
                int bw = (*env)->CallIntMethod(env, bitmap, gw), bh = 0;
                if (!(*env)->ExceptionCheck(env)) bh = (*env)->CallIntMethod(env, bitmap, gh);
                w = MIN(w, MIN(bitmap_w, bw));
                h = MIN(h, MIN(bitmap_h, bh));
            }
            if (!gw || !gh || !sp || (*env)->ExceptionCheck(env)) w = h = 0;
            if (w > 0 && h > 0) {
                cairo_surface_t *surf = cairo_image_surface_create(CAIRO_FORMAT_ARGB32, w, h);
                cairo_t *cr = cairo_create(surf);
                cairo_set_source_rgb(cr, 1, 1, 1);
                cairo_paint(cr);
                cairo_scale(cr, scale, scale);
                poppler_page_render(page, cr);
                cairo_destroy(cr);
                cairo_surface_flush(surf);
                atomic_store(&progress, 8000);
                if (!atomic_load(&render_abort) && cairo_surface_status(surf) == CAIRO_STATUS_SUCCESS) {
                    unsigned char *data = cairo_image_surface_get_data(surf);
                    int stride = cairo_image_surface_get_stride(surf), x, y;
                    jintArray px = (*env)->NewIntArray(env, (jsize)w * h);
                    if (px) {
                        for (y = 0; y < h; y++) {
                            guint32 *row = (guint32 *)(data + (size_t)y * stride);
                            for (x = 0; x < w; x++) row[x] |= 0xff000000u;
                            (*env)->SetIntArrayRegion(env, px, y * w, w, (const jint *)row);
                        }
                        if (!atomic_load(&render_abort))
                            (*env)->CallVoidMethod(env, bitmap, sp, px, 0, w, 0, 0, w, h);
                        (*env)->DeleteLocalRef(env, px);
                    }
                }
                cairo_surface_destroy(surf);
            }
            (*env)->DeleteLocalRef(env, bc);
        }
        if (atomic_load(&render_abort)) status = 0;
        g_object_unref(page);
    }
    atomic_store(&render_abort, 0);
    atomic_store(&progress, 10000);
    pthread_mutex_unlock(&lock);
    return status;
}

/* ---- links and outline ------------------------------------------------------ */

JNIEXPORT jobjectArray JNICALL Java_com_melbezo_beamreader_XPDFFile_getLinksInfo(JNIEnv *env, jobject self, jint number)
{
    jclass cls = (*env)->FindClass(env, CLS("LinkInfo"));
    jmethodID ctor;
    jobjectArray arr = NULL;
    PopplerPage *page;
    GList *map = NULL, *l;
    int n = 0, i = 0;
    double ph = 0, s;

    if (!cls) return NULL;
    ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
    pthread_mutex_lock(&lock);
    s = last_dpi / 72.0;
    if ((page = get_page(number - 1))) {
        double pw;
        poppler_page_get_size(page, &pw, &ph);
        map = poppler_page_get_link_mapping(page);
    }
    for (l = map; l; l = l->next) {
        PopplerAction *a = ((PopplerLinkMapping *)l->data)->action;
        n += a && (a->type == POPPLER_ACTION_URI ||
                   (a->type == POPPLER_ACTION_GOTO_DEST && dest_page(a->goto_dest.dest) > 0));
    }
    arr = (*env)->NewObjectArray(env, n, cls, NULL);
    for (l = map; arr && ctor && l && i < n; l = l->next) {
        PopplerLinkMapping *m = l->data;
        PopplerAction *a = m->action;
        int target = 0;
        jobject o;
        if (!a || (a->type != POPPLER_ACTION_URI && a->type != POPPLER_ACTION_GOTO_DEST)) continue;
        if (a->type == POPPLER_ACTION_GOTO_DEST && (target = dest_page(a->goto_dest.dest)) <= 0) continue;
        if (!(o = (*env)->NewObject(env, cls, ctor))) break;
        set_int(env, cls, o, "left", (int)(m->area.x1 * s));
        set_int(env, cls, o, "top", (int)((ph - m->area.y2) * s));
        set_int(env, cls, o, "right", (int)(m->area.x2 * s));
        set_int(env, cls, o, "bottom", (int)((ph - m->area.y1) * s));
        set_int(env, cls, o, "x1", (int)(m->area.x1 * s));
        set_int(env, cls, o, "y1", (int)((ph - m->area.y2) * s));
        set_int(env, cls, o, "x2", (int)(m->area.x2 * s));
        set_int(env, cls, o, "y2", (int)((ph - m->area.y1) * s));
        set_int(env, cls, o, "page", target);
        set_str(env, cls, o, "url", a->type == POPPLER_ACTION_URI ? a->uri.uri : "");
        (*env)->SetObjectArrayElement(env, arr, i++, o);
        (*env)->DeleteLocalRef(env, o);
    }
    if (map) poppler_page_free_link_mapping(map);
    if (page) g_object_unref(page);
    pthread_mutex_unlock(&lock);
    (*env)->DeleteLocalRef(env, cls);
    return arr;
}

static void walk_outline(PopplerIndexIter *it, int level, int gen, GArray *out)
{
    do {
        PopplerAction *a = poppler_index_iter_get_action(it);
        PopplerIndexIter *child;
        OutlineRec r = { NULL, NULL, 0, level };
        if (a) {
            r.title = g_strdup(a->any.title);
            if (a->type == POPPLER_ACTION_GOTO_DEST) r.page = dest_page(a->goto_dest.dest);
            if (a->type == POPPLER_ACTION_URI) r.url = g_strdup(a->uri.uri);
            poppler_action_free(a);
        }
        g_array_append_val(out, r);
        if ((child = poppler_index_iter_get_child(it))) {
            walk_outline(child, level + 1, gen, out);
            poppler_index_iter_free(child);
        }
    } while (atomic_load(&outline_gen) == gen && poppler_index_iter_next(it));
}

JNIEXPORT jobjectArray JNICALL Java_com_melbezo_beamreader_XPDFFile_getOutlinesInfo(JNIEnv *env, jobject self)
{
    int gen = atomic_load(&outline_gen);
    GArray *items = g_array_new(FALSE, FALSE, sizeof(OutlineRec));
    jclass cls = (*env)->FindClass(env, CLS("OutlineInfo"));
    jmethodID ctor = cls ? (*env)->GetMethodID(env, cls, "<init>", "()V") : NULL;
    jobjectArray arr = NULL;
    guint i;

    pthread_mutex_lock(&lock);
    if (doc && atomic_load(&outline_gen) == gen) {
        PopplerIndexIter *it = poppler_index_iter_new(doc);
        if (it) {
            walk_outline(it, 0, gen, items);
            poppler_index_iter_free(it);
        }
    }
    pthread_mutex_unlock(&lock);

    if (ctor && (arr = (*env)->NewObjectArray(env, items->len, cls, NULL))) {
        for (i = 0; i < items->len; i++) {
            OutlineRec *r = &g_array_index(items, OutlineRec, i);
            jobject o = atomic_load(&outline_gen) == gen ? (*env)->NewObject(env, cls, ctor) : NULL;
            if (!o) break;
            set_int(env, cls, o, "level", r->level);
            set_int(env, cls, o, "page", r->page);
            set_str(env, cls, o, "description", r->title ? r->title : "");
            set_str(env, cls, o, "url", r->url ? r->url : "");
            (*env)->SetObjectArrayElement(env, arr, i, o);
            (*env)->DeleteLocalRef(env, o);
        }
        if (i < items->len && !(*env)->ExceptionCheck(env)) {   /* aborted: nothing half-filled */
            (*env)->DeleteLocalRef(env, arr);
            arr = (*env)->NewObjectArray(env, 0, cls, NULL);
        }
    }
    for (i = 0; i < items->len; i++) {
        g_free(g_array_index(items, OutlineRec, i).title);
        g_free(g_array_index(items, OutlineRec, i).url);
    }
    g_array_free(items, TRUE);
    if (cls) (*env)->DeleteLocalRef(env, cls);
    return arr;
}

JNIEXPORT void JNICALL Java_com_melbezo_beamreader_XPDFFile_abortOutlines(JNIEnv *env, jobject self)
{
    atomic_fetch_add(&outline_gen, 1);
}

/* ---- search -------------------------------------------------------------------- */

JNIEXPORT jboolean JNICALL Java_com_melbezo_beamreader_XPDFFile_find(JNIEnv *env, jobject self, jint start, jstring jtext,
                                                                     jboolean matchCase, jboolean wholeWord,
                                                                     jboolean backward, jobject cb)
{
    int gen = atomic_load(&search_gen);
    char *text = to_utf8(env, jtext);
    int opts = (matchCase ? POPPLER_FIND_CASE_SENSITIVE : 0) | (wholeWord ? POPPLER_FIND_WHOLE_WORDS_ONLY : 0);
    jclass cc = cb ? (*env)->GetObjectClass(env, cb) : NULL;
    jmethodID changed = cc ? (*env)->GetMethodID(env, cc, "findPageChanged", "(I)V") : NULL;
    jmethodID found = cc ? (*env)->GetMethodID(env, cc, "foundText", "(IDDDD)V") : NULL;
    int p, idx, n, dg;

    if (cc) (*env)->DeleteLocalRef(env, cc);
    if ((*env)->ExceptionCheck(env) || !*text) { g_free(text); return JNI_FALSE; }
    pthread_mutex_lock(&lock);
    dg = doc_gen;
    n = doc ? poppler_document_get_n_pages(doc) : 0;
    if (find_text && find_gen == gen && find_opts == opts && !strcmp(find_text, text)) {
        p = find_page;
        idx = backward ? find_index - 1 : find_index + 1;
    } else {
        p = CLAMP(start, 1, MAX(n, 1));
        idx = backward ? G_MAXINT : 0;
    }
    while (doc && doc_gen == dg && p >= 1 && p <= n && atomic_load(&search_gen) == gen) {
        PopplerPage *page;
        GList *hits;
        int len;
        if (changed) {
            pthread_mutex_unlock(&lock);    /* never hold the lock while Java code runs */
            (*env)->CallVoidMethod(env, cb, changed, p);
            pthread_mutex_lock(&lock);
            if ((*env)->ExceptionCheck(env) || doc_gen != dg || atomic_load(&search_gen) != gen) break;
        }
        if (!(page = get_page(p - 1))) break;
        hits = poppler_page_find_text_with_options(page, text, opts);
        len = g_list_length(hits);
        if (backward && idx >= len) idx = len - 1;
        if (idx >= 0 && idx < len) {
            PopplerRectangle *r = g_list_nth_data(hits, idx);
            double pw, ph, x1 = r->x1, y1 = r->y1, x2 = r->x2, y2 = r->y2;
            poppler_page_get_size(page, &pw, &ph);
            g_free(find_text);
            find_text = g_strdup(text);
            find_opts = opts;
            find_page = p;
            find_index = idx;
            find_gen = gen;
            g_list_free_full(hits, (GDestroyNotify)poppler_rectangle_free);
            g_object_unref(page);
            pthread_mutex_unlock(&lock);
            if (found) (*env)->CallVoidMethod(env, cb, found, p, x1, ph - y2, x2, ph - y1);
            g_free(text);
            return JNI_TRUE;
        }
        g_list_free_full(hits, (GDestroyNotify)poppler_rectangle_free);
        g_object_unref(page);
        p += backward ? -1 : 1;
        idx = backward ? G_MAXINT : 0;
    }
    pthread_mutex_unlock(&lock);
    g_free(text);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_melbezo_beamreader_XPDFFile_cancelSearch(JNIEnv *env, jobject self)
{
    atomic_fetch_add(&search_gen, 1);   /* stops a running find; the last match is forgotten */
}

/* ---- text view ---------------------------------------------------------------------- */

JNIEXPORT jint JNICALL Java_com_melbezo_beamreader_XPDFFile_getDocHTMLPage(JNIEnv *env, jobject self, jint number,
                                                                           jint anchor)
{
    PopplerPage *page;
    GString *html;
    char *text = NULL, *c;
    int rc = 1;

    pthread_mutex_lock(&lock);
    if ((page = get_page(number - 1))) {
        text = poppler_page_get_text(page);
        g_object_unref(page);
    }
    pthread_mutex_unlock(&lock);
    if (!page) return 1;

    html = g_string_new("<html><body><pre>");
    for (c = text ? text : ""; *c; c++) {
        switch (*c) {
        case '&': g_string_append(html, "&amp;"); break;
        case '<': g_string_append(html, "&lt;"); break;
        case '>': g_string_append(html, "&gt;"); break;
        case '"': g_string_append(html, "&quot;"); break;
        default: g_string_append_c(html, *c);
        }
    }
    g_string_append(html, "</pre></body></html>\n");
    if (g_mkdir_with_parents(HTML_DIR, 0755) == 0 && g_file_set_contents(HTML_FILE, html->str, html->len, NULL))
        rc = 0;
    g_string_free(html, TRUE);
    g_free(text);
    return rc;
}
