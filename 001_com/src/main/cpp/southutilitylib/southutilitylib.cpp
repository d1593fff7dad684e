// southutilitylib: the native side of com.garnovex.southcxxlib.utility.southutilityJNI.
// Text export writer, track files, track remark files and the project's .gp file.
//
// File formats (UTF-8 text, one record a line; strings escape '\\' as "\\\\", tab as "\\t" and
// newline as "\\n"):
//   track file:        first line "GNSSTRACK 1", then per node
//                      iTime<TAB>latitude<TAB>longitude<TAB>altitude<TAB>velocity<TAB>azimuth
//   track remark file: first line "GNSSTRACKREMARK 1", then per remark
//                      lTime<TAB>iType<TAB>latitude<TAB>longitude<TAB>altitude<TAB>label<TAB>photo<TAB>remark
//   project (.gp):     first line "[GnssProject]", then key=value lines for ProjName, DicName,
//                      DataFile, Operator, CreateTime, Remark (unknown keys are ignored).
#include <jni.h>
#include <cstdio>
#include <cstdlib>
#include <cstring>
#include <string>
#include <vector>

namespace {

struct WriterFile { FILE *fp = nullptr; };

struct TrackNode {
    double latitude = 0, longitude = 0, altitude = 0;
    float velocity = 0, azimuth = 0;
    jlong iTime = 0;
};

struct TrackRemarkNode {
    std::string label, photo, remark;
    double latitude = 0, longitude = 0;
    float altitude = 0;
    int iType = 0;
    jlong lTime = 0;
};

template <class Node> struct NodeFile {
    FILE *fp = nullptr;
    std::vector<Node> nodes;
    void close() { if (fp) fclose(fp); fp = nullptr; }
};

struct ProjectConfig {
    std::string projName, dicName, dataFile, operatorName, createTime, remark;
};

const char *TRACK_MAGIC = "GNSSTRACK 1";
const char *REMARK_MAGIC = "GNSSTRACKREMARK 1";
const char *PROJECT_MAGIC = "[GnssProject]";

std::string toString(JNIEnv *env, jstring s) {
    if (!s) return std::string();
    const char *c = env->GetStringUTFChars(s, nullptr);
    std::string r(c ? c : "");
    if (c) env->ReleaseStringUTFChars(s, c);
    return r;
}

std::string escape(const std::string &s) {
    std::string r;
    for (char c : s) {
        if (c == '\\') r += "\\\\";
        else if (c == '\t') r += "\\t";
        else if (c == '\n') r += "\\n";
        else if (c != '\r') r += c;
    }
    return r;
}

std::string unescape(const std::string &s) {
    std::string r;
    for (size_t i = 0; i < s.size(); i++) {
        if (s[i] == '\\' && i + 1 < s.size()) {
            char n = s[++i];
            r += n == 't' ? '\t' : n == 'n' ? '\n' : n;
        } else {
            r += s[i];
        }
    }
    return r;
}

// Reads one line without its end of line; false at end of file.
bool readLine(FILE *fp, std::string &line) {
    line.clear();
    int c;
    while ((c = fgetc(fp)) != EOF && c != '\n') line += (char) c;
    if (!line.empty() && line.back() == '\r') line.pop_back();
    return c != EOF || !line.empty();
}

std::vector<std::string> split(const std::string &line) {
    std::vector<std::string> f;
    size_t start = 0, tab;
    while ((tab = line.find('\t', start)) != std::string::npos) {
        f.push_back(line.substr(start, tab - start));
        start = tab + 1;
    }
    f.push_back(line.substr(start));
    return f;
}

void writeNode(FILE *fp, const TrackNode &n) {
    fprintf(fp, "%lld\t%.10f\t%.10f\t%.4f\t%.3f\t%.3f\n", (long long) n.iTime, n.latitude, n.longitude,
            n.altitude, n.velocity, n.azimuth);
}

void writeNode(FILE *fp, const TrackRemarkNode &n) {
    fprintf(fp, "%lld\t%d\t%.10f\t%.10f\t%.4f\t%s\t%s\t%s\n", (long long) n.lTime, n.iType, n.latitude,
            n.longitude, n.altitude, escape(n.label).c_str(), escape(n.photo).c_str(), escape(n.remark).c_str());
}

bool parseNode(const std::vector<std::string> &f, TrackNode &n) {
    if (f.size() < 6) return false;
    n.iTime = strtoll(f[0].c_str(), nullptr, 10);
    n.latitude = strtod(f[1].c_str(), nullptr);
    n.longitude = strtod(f[2].c_str(), nullptr);
    n.altitude = strtod(f[3].c_str(), nullptr);
    n.velocity = strtof(f[4].c_str(), nullptr);
    n.azimuth = strtof(f[5].c_str(), nullptr);
    return true;
}

bool parseNode(const std::vector<std::string> &f, TrackRemarkNode &n) {
    if (f.size() < 8) return false;
    n.lTime = strtoll(f[0].c_str(), nullptr, 10);
    n.iType = atoi(f[1].c_str());
    n.latitude = strtod(f[2].c_str(), nullptr);
    n.longitude = strtod(f[3].c_str(), nullptr);
    n.altitude = strtof(f[4].c_str(), nullptr);
    n.label = unescape(f[5]);
    n.photo = unescape(f[6]);
    n.remark = unescape(f[7]);
    return true;
}

template <class Node> bool createNodeFile(JNIEnv *env, NodeFile<Node> *file, jstring path, const char *magic) {
    file->close();
    file->nodes.clear();
    file->fp = fopen(toString(env, path).c_str(), "w");
    if (!file->fp) return false;
    fprintf(file->fp, "%s\n", magic);
    fflush(file->fp);
    return true;
}

// Reads all nodes into memory; the file is not kept open. A line with too few fields ends it.
template <class Node> bool openNodeFile(JNIEnv *env, NodeFile<Node> *file, jstring path, const char *magic) {
    file->close();
    file->nodes.clear();
    FILE *fp = fopen(toString(env, path).c_str(), "r");
    if (!fp) return false;
    std::string line;
    bool ok = readLine(fp, line) && line == magic;
    while (ok && readLine(fp, line)) {
        if (line.empty()) continue;
        Node n;
        if (!parseNode(split(line), n)) break;
        file->nodes.push_back(n);
    }
    fclose(fp);
    return ok;
}

template <class Node> void writeNodeFile(NodeFile<Node> *file, Node *node) {
    if (!node) return;
    file->nodes.push_back(*node);
    if (file->fp) {
        writeNode(file->fp, *node);
        fflush(file->fp);
    }
}

template <class Node> jlong nodeAt(NodeFile<Node> *file, jint pos) {
    if (pos < 0 || pos >= (jint) file->nodes.size()) return (jlong) new Node();
    return (jlong) new Node(file->nodes[pos]);
}

jstring newString(JNIEnv *env, const std::string &s) { return env->NewStringUTF(s.c_str()); }

} // namespace

#define JNIFN(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_garnovex_southcxxlib_utility_southutilityJNI_##name
#define PTR(type) reinterpret_cast<type *>(ptr)

// ---- CWriterFile ----
JNIFN(jlong, new_1CWriterFile)(JNIEnv *, jclass) { return (jlong) new WriterFile(); }
JNIFN(void, delete_1CWriterFile)(JNIEnv *, jclass, jlong ptr) {
    if (PTR(WriterFile)->fp) fclose(PTR(WriterFile)->fp);
    delete PTR(WriterFile);
}
JNIFN(jboolean, CWriterFile_1CreateFile)(JNIEnv *env, jclass, jlong ptr, jobject, jstring path) {
    WriterFile *w = PTR(WriterFile);
    if (w->fp) fclose(w->fp);
    w->fp = fopen(toString(env, path).c_str(), "wb");
    return w->fp != nullptr;
}
JNIFN(jboolean, CWriterFile_1Write_1_1SWIG_10)(JNIEnv *env, jclass, jlong ptr, jobject, jstring text) {
    WriterFile *w = PTR(WriterFile);
    std::string s = toString(env, text);
    return w->fp && fwrite(s.data(), 1, s.size(), w->fp) == s.size();
}
JNIFN(jboolean, CWriterFile_1Write_1_1SWIG_11)(JNIEnv *env, jclass, jlong ptr, jobject, jbyteArray buf, jint len) {
    WriterFile *w = PTR(WriterFile);
    if (!w->fp || !buf || len < 0 || len > env->GetArrayLength(buf)) return false;
    std::vector<jbyte> b(len);
    env->GetByteArrayRegion(buf, 0, len, b.data());
    return fwrite(b.data(), 1, len, w->fp) == (size_t) len;
}
JNIFN(void, CWriterFile_1CloseFile)(JNIEnv *, jclass, jlong ptr, jobject) {
    WriterFile *w = PTR(WriterFile);
    if (w->fp) fclose(w->fp);
    w->fp = nullptr;
}

// ---- TrackNode ----
JNIFN(jlong, new_1TrackNode)(JNIEnv *, jclass) { return (jlong) new TrackNode(); }
JNIFN(void, delete_1TrackNode)(JNIEnv *, jclass, jlong ptr) { delete PTR(TrackNode); }
JNIFN(void, TrackNode_1latitude_1set)(JNIEnv *, jclass, jlong ptr, jobject, jdouble v) { PTR(TrackNode)->latitude = v; }
JNIFN(jdouble, TrackNode_1latitude_1get)(JNIEnv *, jclass, jlong ptr, jobject) { return PTR(TrackNode)->latitude; }
JNIFN(void, TrackNode_1longitude_1set)(JNIEnv *, jclass, jlong ptr, jobject, jdouble v) { PTR(TrackNode)->longitude = v; }
JNIFN(jdouble, TrackNode_1longitude_1get)(JNIEnv *, jclass, jlong ptr, jobject) { return PTR(TrackNode)->longitude; }
JNIFN(void, TrackNode_1altitude_1set)(JNIEnv *, jclass, jlong ptr, jobject, jdouble v) { PTR(TrackNode)->altitude = v; }
JNIFN(jdouble, TrackNode_1altitude_1get)(JNIEnv *, jclass, jlong ptr, jobject) { return PTR(TrackNode)->altitude; }
JNIFN(void, TrackNode_1velocity_1set)(JNIEnv *, jclass, jlong ptr, jobject, jfloat v) { PTR(TrackNode)->velocity = v; }
JNIFN(void, TrackNode_1azimuth_1set)(JNIEnv *, jclass, jlong ptr, jobject, jfloat v) { PTR(TrackNode)->azimuth = v; }
JNIFN(void, TrackNode_1iTime_1set)(JNIEnv *, jclass, jlong ptr, jobject, jlong v) { PTR(TrackNode)->iTime = v; }
JNIFN(jlong, TrackNode_1iTime_1get)(JNIEnv *, jclass, jlong ptr, jobject) { return PTR(TrackNode)->iTime; }

// ---- CTrackFile ----
typedef NodeFile<TrackNode> TrackFile;
JNIFN(jlong, new_1CTrackFile)(JNIEnv *, jclass) { return (jlong) new TrackFile(); }
JNIFN(void, delete_1CTrackFile)(JNIEnv *, jclass, jlong ptr) { PTR(TrackFile)->close(); delete PTR(TrackFile); }
JNIFN(jlong, CTrackFile_1GetTrackNode)(JNIEnv *, jclass, jlong ptr, jobject, jint pos) { return nodeAt(PTR(TrackFile), pos); }
JNIFN(void, CTrackFile_1WriteTrackNode)(JNIEnv *, jclass, jlong ptr, jobject, jlong node, jobject) {
    writeNodeFile(PTR(TrackFile), reinterpret_cast<TrackNode *>(node));
}
JNIFN(jboolean, CTrackFile_1CreateTrack)(JNIEnv *env, jclass, jlong ptr, jobject, jstring path) {
    return createNodeFile(env, PTR(TrackFile), path, TRACK_MAGIC);
}
JNIFN(void, CTrackFile_1Close)(JNIEnv *, jclass, jlong ptr, jobject) { PTR(TrackFile)->close(); }
JNIFN(jboolean, CTrackFile_1OpenTrack)(JNIEnv *env, jclass, jlong ptr, jobject, jstring path) {
    return openNodeFile(env, PTR(TrackFile), path, TRACK_MAGIC);
}
JNIFN(jint, CTrackFile_1GetTrackSize)(JNIEnv *, jclass, jlong ptr, jobject) { return (jint) PTR(TrackFile)->nodes.size(); }

// ---- CTrackRemarkFile ----
typedef NodeFile<TrackRemarkNode> RemarkFile;
JNIFN(jlong, new_1CTrackRemarkFile)(JNIEnv *, jclass) { return (jlong) new RemarkFile(); }
JNIFN(void, delete_1CTrackRemarkFile)(JNIEnv *, jclass, jlong ptr) { PTR(RemarkFile)->close(); delete PTR(RemarkFile); }
JNIFN(jlong, CTrackRemarkFile_1GetTrackRemarkNode)(JNIEnv *, jclass, jlong ptr, jobject, jint pos) { return nodeAt(PTR(RemarkFile), pos); }
JNIFN(void, CTrackRemarkFile_1WriteTrackRemarkNode)(JNIEnv *, jclass, jlong ptr, jobject, jlong node, jobject) {
    writeNodeFile(PTR(RemarkFile), reinterpret_cast<TrackRemarkNode *>(node));
}
JNIFN(jboolean, CTrackRemarkFile_1CreateTrackRemark)(JNIEnv *env, jclass, jlong ptr, jobject, jstring path) {
    return createNodeFile(env, PTR(RemarkFile), path, REMARK_MAGIC);
}
JNIFN(void, CTrackRemarkFile_1Close)(JNIEnv *, jclass, jlong ptr, jobject) { PTR(RemarkFile)->close(); }
JNIFN(jboolean, CTrackRemarkFile_1OpenTrackRemark)(JNIEnv *env, jclass, jlong ptr, jobject, jstring path) {
    return openNodeFile(env, PTR(RemarkFile), path, REMARK_MAGIC);
}
JNIFN(jint, CTrackRemarkFile_1GetTrackRemarkSize)(JNIEnv *, jclass, jlong ptr, jobject) { return (jint) PTR(RemarkFile)->nodes.size(); }

// ---- TrackRemarkNode ----
JNIFN(jlong, new_1TrackRemarkNode)(JNIEnv *, jclass) { return (jlong) new TrackRemarkNode(); }
JNIFN(void, delete_1TrackRemarkNode)(JNIEnv *, jclass, jlong ptr) { delete PTR(TrackRemarkNode); }
JNIFN(void, TrackRemarkNode_1label_1set)(JNIEnv *env, jclass, jlong ptr, jobject, jstring v) { PTR(TrackRemarkNode)->label = toString(env, v); }
JNIFN(jstring, TrackRemarkNode_1label_1get)(JNIEnv *env, jclass, jlong ptr, jobject) { return newString(env, PTR(TrackRemarkNode)->label); }
JNIFN(void, TrackRemarkNode_1latitude_1set)(JNIEnv *, jclass, jlong ptr, jobject, jdouble v) { PTR(TrackRemarkNode)->latitude = v; }
JNIFN(jdouble, TrackRemarkNode_1latitude_1get)(JNIEnv *, jclass, jlong ptr, jobject) { return PTR(TrackRemarkNode)->latitude; }
JNIFN(void, TrackRemarkNode_1longitude_1set)(JNIEnv *, jclass, jlong ptr, jobject, jdouble v) { PTR(TrackRemarkNode)->longitude = v; }
JNIFN(jdouble, TrackRemarkNode_1longitude_1get)(JNIEnv *, jclass, jlong ptr, jobject) { return PTR(TrackRemarkNode)->longitude; }
JNIFN(void, TrackRemarkNode_1altitude_1set)(JNIEnv *, jclass, jlong ptr, jobject, jfloat v) { PTR(TrackRemarkNode)->altitude = v; }
JNIFN(jfloat, TrackRemarkNode_1altitude_1get)(JNIEnv *, jclass, jlong ptr, jobject) { return PTR(TrackRemarkNode)->altitude; }
JNIFN(void, TrackRemarkNode_1iType_1set)(JNIEnv *, jclass, jlong ptr, jobject, jint v) { PTR(TrackRemarkNode)->iType = v; }
JNIFN(jstring, TrackRemarkNode_1remark_1get)(JNIEnv *env, jclass, jlong ptr, jobject) { return newString(env, PTR(TrackRemarkNode)->remark); }
JNIFN(void, TrackRemarkNode_1remark_1set)(JNIEnv *env, jclass, jlong ptr, jobject, jstring v) { PTR(TrackRemarkNode)->remark = toString(env, v); }
JNIFN(void, TrackRemarkNode_1photo_1set)(JNIEnv *env, jclass, jlong ptr, jobject, jstring v) { PTR(TrackRemarkNode)->photo = toString(env, v); }
JNIFN(jstring, TrackRemarkNode_1photo_1get)(JNIEnv *env, jclass, jlong ptr, jobject) { return newString(env, PTR(TrackRemarkNode)->photo); }
JNIFN(void, TrackRemarkNode_1lTime_1set)(JNIEnv *, jclass, jlong ptr, jobject, jlong v) { PTR(TrackRemarkNode)->lTime = v; }

// ---- ProjectConfig ----
JNIFN(jlong, new_1ProjectConfig)(JNIEnv *, jclass) { return (jlong) new ProjectConfig(); }
JNIFN(void, delete_1ProjectConfig)(JNIEnv *, jclass, jlong ptr) { delete PTR(ProjectConfig); }

JNIFN(jboolean, ProjectConfig_1SaveasFile)(JNIEnv *env, jclass, jlong ptr, jobject, jstring path) {
    ProjectConfig *c = PTR(ProjectConfig);
    FILE *fp = fopen(toString(env, path).c_str(), "w");
    if (!fp) return false;
    fprintf(fp, "%s\nProjName=%s\nDicName=%s\nDataFile=%s\nOperator=%s\nCreateTime=%s\nRemark=%s\n", PROJECT_MAGIC,
            escape(c->projName).c_str(), escape(c->dicName).c_str(), escape(c->dataFile).c_str(),
            escape(c->operatorName).c_str(), escape(c->createTime).c_str(), escape(c->remark).c_str());
    return fclose(fp) == 0;
}

JNIFN(jboolean, ProjectConfig_1LoadformFile)(JNIEnv *env, jclass, jlong ptr, jobject, jstring path) {
    FILE *fp = fopen(toString(env, path).c_str(), "r");
    if (!fp) return false;
    std::string line;
    if (!readLine(fp, line) || line != PROJECT_MAGIC) {
        fclose(fp);
        return false;
    }
    ProjectConfig c;
    while (readLine(fp, line)) {
        size_t eq = line.find('=');
        if (eq == std::string::npos) continue;
        std::string key = line.substr(0, eq), value = unescape(line.substr(eq + 1));
        if (key == "ProjName") c.projName = value;
        else if (key == "DicName") c.dicName = value;
        else if (key == "DataFile") c.dataFile = value;
        else if (key == "Operator") c.operatorName = value;
        else if (key == "CreateTime") c.createTime = value;
        else if (key == "Remark") c.remark = value;
    }
    fclose(fp);
    *PTR(ProjectConfig) = c;
    return true;
}

#define PROJECT_FIELD(Name, member) \
    JNIFN(jstring, ProjectConfig_1get##Name)(JNIEnv *env, jclass, jlong ptr, jobject) { return newString(env, PTR(ProjectConfig)->member); } \
    JNIFN(void, ProjectConfig_1set##Name)(JNIEnv *env, jclass, jlong ptr, jobject, jstring v) { PTR(ProjectConfig)->member = toString(env, v); }
PROJECT_FIELD(ProjName, projName)
PROJECT_FIELD(DicName, dicName)
PROJECT_FIELD(DataFile, dataFile)
PROJECT_FIELD(Operator, operatorName)
PROJECT_FIELD(CreateTime, createTime)
PROJECT_FIELD(Remark, remark)
