// Part of the stand-in for the app's own server (see QiyeServer): the files part's commands. The team cloud disk
// (570-586: a disk per team, its files and versions, tickets for the drive service) and the cloud storage
// (730-743: the company disk and each user's personal disk, file addresses, folder permissions). File bytes are
// kept in memory; DriveService serves them on the same host under /drive/.
package im.yixin.qiye.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class FilesHandler implements QiyeServer.Part {

    /** Team disk errors (the drive's own numbers, read by the disk screens from the reply's message). */
    static final int NOT_EXIST = 20101;
    static final int DUPLICATE_NAME = 20108;
    static final int TICKET_ERROR = 30004;
    static final int QUOTA_EXCEEDED = 50011;
    /** Cloud storage errors the screens check: the file is gone, no right to it; 400 any other mistake. */
    static final int DELETED = 460;
    static final int FORBIDDEN = 461;
    static final int BAD_REQUEST = 400;

    /** A team file (or folder) version as FileMetaResInfo and TeamFileMeta read it. */
    public static final class TeamFile implements Cloneable {
        public String groupId;
        public long fileId;
        public long parentId;
        public String name;
        public boolean dir;
        public int version = 1;
        public long size;
        public String creator;
        public long createTime;
        public String modifier;
        public long modifyTime;
        public String lastUpdater;
        public long lastUpdateTime;
        public int childrenNum;
        public String transmitId;
        transient boolean deleted;
        transient List<TeamFile> revisions = new ArrayList<>();

        TeamFile copy() {
            try {
                TeamFile c = (TeamFile) clone();
                c.revisions = null;
                return c;
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A file or folder of the cloud storage as FileMetaData reads it (type 0 a folder, state 2 deleted). */
    public static final class DiskFile {
        public long id;
        public String name;
        public int diskType;
        public int type;
        public String suffix;
        public long size;
        public int version = 1;
        public long parentId;
        public long createTime;
        public long createUid;
        public long updateTime;
        public long updateUid;
        public int state;
        /** The folder it was last moved out of (-1: never moved). */
        transient long formerParentId = -1;
        transient String blob;
        transient String key = UUID.randomUUID().toString().replace("-", "");
    }

    /** A role on a company folder, as PermissionMetaData reads it. */
    public static final class Permission {
        public long id;
        public String fileId;
        public int scopeType;
        public String scopeValue;
        public String scopeName;
        public int scopeState = 1;
        public int roleType;
        public long createTime;
        public String creator;
        public long updateTime;
        public String updator;
    }

    private ServerState state;
    private String baseUrl;
    private JSONObject seed;
    private final AtomicLong ids = new AtomicLong(1000);
    private final AtomicLong clock = new AtomicLong();
    final Map<Long, TeamFile> teamFiles = new ConcurrentHashMap<>();
    final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
    final Map<String, String> tickets = new ConcurrentHashMap<>();
    final Map<Long, DiskFile> diskFiles = new ConcurrentHashMap<>();
    private final Map<Long, Permission> permissions = new ConcurrentHashMap<>();

    @Override
    public void register(QiyeServer server) {
        state = server.state;
        baseUrl = server.baseUrl();
        seed = state.seed.getJSONObject("files");
        for (Object o : seed.getJSONArray("companyFolders")) {
            JSONObject folder = (JSONObject) o;
            DiskFile f = newDiskFile(0, 0, folder.getString("name"), 0, state.userByUid(folder.getString("admin")));
            Permission p = new Permission();
            p.fileId = String.valueOf(f.id);
            p.scopeType = 1;
            p.scopeValue = folder.getString("admin");
            p.roleType = 1;
            addPermission(p, state.userByUid(p.scopeValue));
        }
        server.on(570, this::createTeamFile);
        server.on(571, this::updateTeamFile);
        server.on(572, this::deleteTeamFile);
        server.on(573, this::getTeamFile);
        server.on(574, this::listTeamFiles);
        server.on(575, this::listRevisions);
        server.on(576, this::syncTeamFiles);
        server.on(577, this::listRecent);
        server.on(578, this::listRoots);
        server.on(579, this::listGroups);
        server.on(580, this::preview);
        server.on(581, this::ticket);
        server.on(582, this::startUpload);
        server.on(583, this::queryUpload);
        server.on(584, this::createGroup);
        server.on(585, this::syncTeamFilesByPage);
        server.on(586, this::getOrg);
        server.on(730, this::diskUsage);
        server.on(731, this::syncDisk);
        server.on(732, this::createDiskFile);
        server.on(733, this::fileUrl);
        server.on(734, this::moveDiskFile);
        server.on(735, this::renameDiskFile);
        server.on(736, this::createFolder);
        server.on(737, this::deleteDiskFile);
        server.on(738, this::folderPermissions);
        server.on(739, this::diskPermissions);
        server.on(740, this::addPermissions);
        server.on(741, this::updatePermission);
        server.on(742, this::removePermission);
        server.on(743, this::transferPermission);
        server.context("/drive/", new DriveService(this));
    }

    /** Strictly increasing milliseconds, so a sync since a time never misses a change made in the same one. */
    long now() {
        return clock.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
    }

    // ---- team cloud disk ----

    /** A team disk error: the code, and the error object the disk screens parse from the message. */
    private static QiyeServer.Reply driveError(int error, String name, String adviceName) {
        JSONObject e = new JSONObject();
        e.put("error", error);
        e.put("name", name);
        e.put("adviceName", adviceName);
        return QiyeServer.Reply.errorWithMessage(error, e.toJSONString());
    }

    TeamFile teamFile(long fileId) {
        TeamFile f = teamFiles.get(fileId);
        return f == null || f.deleted ? null : f;
    }

    private TeamFile root(String groupId) {
        for (TeamFile f : teamFiles.values()) {
            if (f.parentId == 0 && f.groupId.equals(groupId)) {
                return f;
            }
        }
        return null;
    }

    private List<TeamFile> children(long parentId) {
        List<TeamFile> list = new ArrayList<>();
        for (TeamFile f : teamFiles.values()) {
            if (f.parentId == parentId && !f.deleted) {
                list.add(f);
            }
        }
        return list;
    }

    private TeamFile sameName(long parentId, String name, long except) {
        for (TeamFile f : children(parentId)) {
            if (f.fileId != except && f.name.equalsIgnoreCase(name)) {
                return f;
            }
        }
        return null;
    }

    /** The first free "name (n)" in the folder, keeping the suffix. */
    private String adviceName(long parentId, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; ; n++) {
            String candidate = base + " (" + n + ")" + ext;
            if (sameName(parentId, candidate, 0) == null) {
                return candidate;
            }
        }
    }

    private void touch(TeamFile f, String uid) {
        f.lastUpdater = uid;
        f.modifier = uid;
        f.lastUpdateTime = now();
        f.modifyTime = f.lastUpdateTime;
        f.childrenNum = f.dir ? children(f.fileId).size() : 0;
        TeamFile parent = teamFiles.get(f.parentId);
        if (parent != null) {
            parent.childrenNum = children(parent.fileId).size();
        }
    }

    long teamSpace() {
        long used = 0;
        for (TeamFile f : teamFiles.values()) {
            if (!f.deleted) {
                used += f.size;
            }
        }
        return used;
    }

    private static String uid(QiyeServer.Call call) {
        return String.valueOf(call.user.uid);
    }

    private QiyeServer.Reply createGroup(QiyeServer.Call call) {
        String groupId = call.body.getString("groupId");
        if (groupId == null || groupId.isEmpty()) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        return QiyeServer.Reply.ok(root(groupId, uid(call)));
    }

    /** The team's root folder, made by the first request for it (the root's or a pull's). */
    private synchronized TeamFile root(String groupId, String uid) {
        TeamFile root = root(groupId);
        if (root == null) {
            root = new TeamFile();
            root.groupId = groupId;
            root.fileId = ids.incrementAndGet();
            root.name = "/";
            root.dir = true;
            root.creator = uid;
            root.createTime = now();
            touch(root, uid);
            teamFiles.put(root.fileId, root);
        }
        return root;
    }

    private QiyeServer.Reply createTeamFile(QiyeServer.Call call) {
        JSONObject b = call.body;
        String name = b.getString("name");
        boolean dir = b.getBooleanValue("dir");
        synchronized (this) {
            TeamFile parent = teamFile(b.getLongValue("parentId"));
            if (parent == null || !parent.dir || !parent.groupId.equals(b.getString("groupId"))) {
                return driveError(NOT_EXIST, name, null);
            }
            if (name == null || name.trim().isEmpty()) {
                return QiyeServer.Reply.error(BAD_REQUEST);
            }
            byte[] bytes = dir ? null : blobs.get(String.valueOf(b.getString("transmitId")));
            if (!dir && bytes == null) {
                return driveError(NOT_EXIST, name, null);
            }
            if (!dir && teamSpace() + bytes.length > seed.getLongValue("teamQuota")) {
                return driveError(QUOTA_EXCEEDED, name, null);
            }
            TeamFile same = sameName(parent.fileId, name, 0);
            if (same != null && (dir || same.dir || !b.getBooleanValue("overwrite"))) {
                return driveError(DUPLICATE_NAME, name, adviceName(parent.fileId, name));
            }
            if (same != null) {
                return QiyeServer.Reply.ok(newVersion(same, b.getString("transmitId"), bytes.length, uid(call)));
            }
            TeamFile f = new TeamFile();
            f.groupId = parent.groupId;
            f.fileId = ids.incrementAndGet();
            f.parentId = parent.fileId;
            f.name = name;
            f.dir = dir;
            f.creator = uid(call);
            f.createTime = now();
            if (!dir) {
                f.transmitId = b.getString("transmitId");
                f.size = bytes.length;
            }
            teamFiles.put(f.fileId, f);
            touch(f, uid(call));
            f.revisions.add(f.copy());
            return QiyeServer.Reply.ok(f);
        }
    }

    private TeamFile newVersion(TeamFile f, String transmitId, long size, String uid) {
        f.version++;
        f.transmitId = transmitId;
        f.size = size;
        touch(f, uid);
        f.revisions.add(f.copy());
        return f;
    }

    /** Rename, move, a new content version or (deleted) removal of a team file. */
    private QiyeServer.Reply updateTeamFile(QiyeServer.Call call) {
        JSONObject b = call.body;
        synchronized (this) {
            TeamFile f = teamFile(b.getLongValue("fileId"));
            if (f == null || f.parentId == 0 || !f.groupId.equals(b.getString("groupId"))) {
                return driveError(NOT_EXIST, b.getString("name"), null);
            }
            if (b.getBooleanValue("deleted")) {
                return QiyeServer.Reply.ok(remove(f, uid(call)));
            }
            String name = b.getString("name") == null ? f.name : b.getString("name");
            long parentId = b.containsKey("parentId") ? b.getLongValue("parentId") : f.parentId;
            TeamFile parent = teamFile(parentId);
            if (parent == null || !parent.dir || !parent.groupId.equals(f.groupId) || inside(parent, f)) {
                return driveError(NOT_EXIST, name, null);
            }
            TeamFile same = sameName(parentId, name, f.fileId);
            if (same != null) {
                return driveError(DUPLICATE_NAME, name, adviceName(parentId, name));
            }
            f.name = name;
            long oldParent = f.parentId;
            f.parentId = parentId;
            String transmitId = b.getString("transmitId");
            if (!f.dir && transmitId != null && !transmitId.equals(f.transmitId) && blobs.containsKey(transmitId)) {
                newVersion(f, transmitId, blobs.get(transmitId).length, uid(call));
            } else {
                touch(f, uid(call));
            }
            TeamFile old = teamFiles.get(oldParent);
            if (old != null) {
                old.childrenNum = children(oldParent).size();
            }
            return QiyeServer.Reply.ok(f);
        }
    }

    /** Whether folder lies in (or is) f. */
    private boolean inside(TeamFile folder, TeamFile f) {
        for (TeamFile p = folder; p != null; p = teamFiles.get(p.parentId)) {
            if (p.fileId == f.fileId) {
                return true;
            }
        }
        return false;
    }

    private TeamFile remove(TeamFile f, String uid) {
        for (TeamFile child : children(f.fileId)) {
            remove(child, uid);
        }
        f.deleted = true;
        touch(f, uid);
        return f;
    }

    private QiyeServer.Reply deleteTeamFile(QiyeServer.Call call) {
        synchronized (this) {
            TeamFile f = teamFile(call.body.getLongValue("fileId"));
            if (f == null || f.parentId == 0) {
                return driveError(NOT_EXIST, null, null);
            }
            return QiyeServer.Reply.ok(remove(f, uid(call)));
        }
    }

    /** The version asked for (0 or none: the newest). */
    TeamFile revision(long fileId, int version) {
        TeamFile f = teamFile(fileId);
        if (f == null || version <= 0 || version == f.version) {
            return f;
        }
        for (TeamFile r : f.revisions) {
            if (r.version == version) {
                return r;
            }
        }
        return null;
    }

    private QiyeServer.Reply getTeamFile(QiyeServer.Call call) {
        TeamFile f = revision(call.body.getLongValue("fileId"), call.body.getIntValue("version"));
        if (f == null || !f.groupId.equals(call.body.getString("groupId"))) {
            return driveError(NOT_EXIST, null, null);
        }
        return QiyeServer.Reply.ok(f);
    }

    private static JSONObject fileList(List<TeamFile> files, boolean hasMore) {
        JSONObject res = new JSONObject();
        res.put("fileList", files);
        res.put("hasMore", hasMore);
        return res;
    }

    private QiyeServer.Reply listTeamFiles(QiyeServer.Call call) {
        TeamFile parent = teamFile(call.body.getLongValue("parentId"));
        if (parent == null || !parent.dir) {
            return driveError(NOT_EXIST, null, null);
        }
        return QiyeServer.Reply.ok(fileList(children(parent.fileId), false));
    }

    private QiyeServer.Reply listRevisions(QiyeServer.Call call) {
        TeamFile f = teamFile(call.body.getLongValue("fileId"));
        if (f == null) {
            return driveError(NOT_EXIST, null, null);
        }
        return QiyeServer.Reply.ok(fileList(new ArrayList<>(f.revisions), false));
    }

    /** The team's files changed after timetag (newest last), a page of pageSize from page (0 first) when asked. */
    private List<TeamFile> changed(String groupId, long timetag) {
        List<TeamFile> list = new ArrayList<>();
        for (TeamFile f : teamFiles.values()) {
            if (f.groupId.equals(groupId) && !f.deleted && f.lastUpdateTime > timetag) {
                list.add(f);
            }
        }
        list.sort(Comparator.comparingLong(f -> f.lastUpdateTime));
        return list;
    }

    /** A pull of the team's files: a team with files has its root, so the pull hands it too (made if need be). */
    private List<TeamFile> pulled(QiyeServer.Call call) {
        String groupId = call.body.getString("groupId");
        if (groupId != null && !groupId.isEmpty()) {
            root(groupId, uid(call));
        }
        return changed(groupId, call.body.getLongValue("timetag"));
    }

    private QiyeServer.Reply syncTeamFiles(QiyeServer.Call call) {
        return QiyeServer.Reply.ok(fileList(pulled(call), false));
    }

    private QiyeServer.Reply syncTeamFilesByPage(QiyeServer.Call call) {
        List<TeamFile> all = pulled(call);
        int size = call.body.getIntValue("pageSize") > 0 ? call.body.getIntValue("pageSize") : all.size() + 1;
        int from = Math.min(all.size(), call.body.getIntValue("page") * size);
        int to = Math.min(all.size(), from + size);
        return QiyeServer.Reply.ok(fileList(new ArrayList<>(all.subList(from, to)), to < all.size()));
    }

    private static List<String> groups(QiyeServer.Call call) {
        List<String> groups = new ArrayList<>();
        String s = call.body.getString("groups");
        if (s != null) {
            for (String g : s.split(",")) {
                if (!g.trim().isEmpty()) {
                    groups.add(g.trim());
                }
            }
        }
        return groups;
    }

    private QiyeServer.Reply listRoots(QiyeServer.Call call) {
        List<TeamFile> roots = new ArrayList<>();
        for (String g : groups(call)) {
            TeamFile root = root(g);
            if (root != null) {
                roots.add(root);
            }
        }
        return QiyeServer.Reply.ok(fileList(roots, false));
    }

    /** The newest files of the given teams, twenty at most. */
    private QiyeServer.Reply listRecent(QiyeServer.Call call) {
        List<TeamFile> recent = new ArrayList<>();
        for (String g : groups(call)) {
            for (TeamFile f : changed(g, 0)) {
                if (!f.dir) {
                    recent.add(f);
                }
            }
        }
        recent.sort(Comparator.comparingLong((TeamFile f) -> f.lastUpdateTime).reversed());
        return QiyeServer.Reply.ok(fileList(new ArrayList<>(recent.subList(0, Math.min(20, recent.size()))), false));
    }

    /** Each of the given teams that has a disk: its id, root and used space. */
    private QiyeServer.Reply listGroups(QiyeServer.Call call) {
        JSONArray list = new JSONArray();
        for (String g : groups(call)) {
            TeamFile root = root(g);
            if (root != null) {
                long used = 0;
                for (TeamFile f : changed(g, 0)) {
                    used += f.size;
                }
                JSONObject group = new JSONObject();
                group.put("groupId", g);
                group.put("root", root);
                group.put("fileSpace", used);
                list.add(group);
            }
        }
        JSONObject res = new JSONObject();
        res.put("groups", list);
        return QiyeServer.Reply.ok(res);
    }

    private QiyeServer.Reply ticket(QiyeServer.Call call) {
        String groupId = call.body.getString("tid");
        if (groupId == null || root(groupId) == null) {
            return driveError(TICKET_ERROR, null, null);
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, groupId);
        JSONObject res = new JSONObject();
        res.put("ticket", ticket);
        return QiyeServer.Reply.ok(res);
    }

    /** The drive address that shows a version of a team file. */
    private QiyeServer.Reply preview(QiyeServer.Call call) {
        TeamFile f = revision(call.body.getLongValue("fileId"), call.body.getIntValue("version"));
        if (f == null || f.dir) {
            return driveError(NOT_EXIST, null, null);
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, f.groupId);
        JSONObject res = new JSONObject();
        res.put("url", baseUrl + "/drive/api/group/preview?method=convert&groupId=" + f.groupId + "&fileId=" + f.fileId
                + "&version=" + f.version + "&x_groupId=" + f.groupId + "&x_userId=" + uid(call) + "&x_ticket=" + ticket);
        return QiyeServer.Reply.ok(res);
    }

    /** Opens an upload the drive service then takes in parts: its transmitId and the bytes it holds so far. */
    private QiyeServer.Reply startUpload(QiyeServer.Call call) {
        String transmitId = UUID.randomUUID().toString().replace("-", "");
        blobs.put(transmitId, new byte[0]);
        return queryUpload(transmitId);
    }

    private QiyeServer.Reply queryUpload(QiyeServer.Call call) {
        String transmitId = call.body.getString("transmitId");
        return transmitId != null && blobs.containsKey(transmitId) ? queryUpload(transmitId) : driveError(NOT_EXIST, null, null);
    }

    private QiyeServer.Reply queryUpload(String transmitId) {
        JSONObject res = new JSONObject();
        res.put("transmitId", transmitId);
        res.put("offset", blobs.get(transmitId).length);
        return QiyeServer.Reply.ok(res);
    }

    private QiyeServer.Reply getOrg(QiyeServer.Call call) {
        JSONObject res = new JSONObject();
        res.put("maxQuotaSpace", seed.getLongValue("teamQuota"));
        res.put("fileSpace", teamSpace());
        return QiyeServer.Reply.ok(res);
    }

    // ---- cloud storage: company disk (bizType 0) and personal disk (1) ----

    private DiskFile newDiskFile(int diskType, long parentId, String fullName, int type, ServerState.User owner) {
        DiskFile f = new DiskFile();
        f.id = ids.incrementAndGet();
        f.diskType = diskType;
        f.type = type;
        f.parentId = parentId;
        setName(f, fullName);
        f.createUid = owner.uid;
        f.createTime = now();
        f.updateUid = owner.uid;
        f.updateTime = f.createTime;
        diskFiles.put(f.id, f);
        return f;
    }

    /** Files keep their name and suffix apart (FileMetaData joins them). */
    private static void setName(DiskFile f, String fullName) {
        int dot = fullName.lastIndexOf('.');
        boolean split = f.type != 0 && dot > 0 && dot < fullName.length() - 1;
        f.name = split ? fullName.substring(0, dot) : fullName;
        f.suffix = split ? fullName.substring(dot + 1) : null;
    }

    private static String fullName(DiskFile f) {
        return f.suffix == null ? f.name : f.name + "." + f.suffix;
    }

    private void touch(DiskFile f, ServerState.User user) {
        f.updateUid = user.uid;
        f.updateTime = now();
    }

    /** The company folder at the top of f's tree (f itself for a root folder). */
    private DiskFile topFolder(DiskFile f) {
        while (f != null && f.parentId != 0) {
            f = diskFiles.get(f.parentId);
        }
        return f;
    }

    /** The user's strongest role (smallest number) on a company file; 0 for their own personal files, -1 none. */
    private int role(ServerState.User user, DiskFile f) {
        if (f.diskType == 1) {
            return f.createUid == user.uid ? 0 : -1;
        }
        DiskFile top = topFolder(f);
        int role = -1;
        for (Permission p : permissions.values()) {
            if (top != null && p.fileId.equals(String.valueOf(top.id)) && appliesTo(p, user) && (role < 0 || p.roleType < role)) {
                role = p.roleType;
            }
        }
        return role;
    }

    private static boolean appliesTo(Permission p, ServerState.User user) {
        return p.scopeType == 1 ? p.scopeValue.equals(String.valueOf(user.uid)) : p.scopeValue.equals(String.valueOf(user.departmentId));
    }

    /** A live file the user may act on with at most the given role number, or the reply that says why not. */
    private Object access(QiyeServer.Call call, long id, int needed) {
        DiskFile f = diskFiles.get(id);
        if (f == null || f.state == 2) {
            return QiyeServer.Reply.error(DELETED);
        }
        int role = role(call.user, f);
        return role < 0 || role > needed ? QiyeServer.Reply.error(FORBIDDEN) : f;
    }

    /** The folder new files go into: the disk's top (0) or a live folder the user may edit. */
    private Object folder(QiyeServer.Call call, int diskType, long parentId) {
        if (parentId == 0) {
            return diskType == 1 ? null : QiyeServer.Reply.error(FORBIDDEN);
        }
        Object parent = access(call, parentId, 2);
        if (parent instanceof DiskFile && (((DiskFile) parent).type != 0 || ((DiskFile) parent).diskType != diskType)) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        return parent;
    }

    private DiskFile sameName(int diskType, long parentId, String fullName, long owner, long except) {
        for (DiskFile f : diskFiles.values()) {
            if (f.state != 2 && f.id != except && f.diskType == diskType && f.parentId == parentId
                    && (diskType == 0 || f.createUid == owner) && fullName(f).equalsIgnoreCase(fullName)) {
                return f;
            }
        }
        return null;
    }

    private long used(int diskType, ServerState.User user) {
        long used = 0;
        for (DiskFile f : diskFiles.values()) {
            if (f.state != 2 && f.diskType == diskType && (diskType == 0 || f.createUid == user.uid)) {
                used += f.size;
            }
        }
        return used;
    }

    private QiyeServer.Reply diskUsage(QiyeServer.Call call) {
        int biz = call.body.getIntValue("bizType");
        JSONObject res = new JSONObject();
        res.put("useSize", used(biz, call.user));
        res.put("fullSize", seed.getLongValue(biz == 0 ? "companyQuota" : "personalQuota"));
        return QiyeServer.Reply.ok(res);
    }

    /**
     * What changed after updateTime in each target: a folder's (0: the top's) files, deleted ones with state 2 and
     * those moved out with their new parent, so the device's copy of the folder follows; a file target is the file
     * itself (the app asks so whether it is still there).
     */
    private QiyeServer.Reply syncDisk(QiyeServer.Call call) {
        int biz = call.body.getIntValue("bizType");
        long since = call.body.getLongValue("updateTime");
        List<DiskFile> list = new ArrayList<>();
        for (String id : String.valueOf(call.body.getString("targetFileIds")).split(",")) {
            long target = Long.parseLong(id.trim());
            DiskFile file = diskFiles.get(target);
            for (DiskFile f : diskFiles.values()) {
                boolean inTarget = file != null && file.type != 0 ? f == file
                        : f.diskType == biz && (f.parentId == target || f.formerParentId == target);
                if (inTarget && f.updateTime > since && role(call.user, f) >= 0) {
                    list.add(f);
                }
            }
        }
        return QiyeServer.Reply.ok(list);
    }

    /** Stores an uploaded file; its bytes are read from the address the upload gave (operate 1: a same name is a mistake). */
    private QiyeServer.Reply createDiskFile(QiyeServer.Call call) throws Exception {
        JSONObject b = call.body;
        int biz = b.getIntValue("bizType");
        String name = b.getString("fileName");
        if (name == null || name.trim().isEmpty() || b.getString("fileUrl") == null) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        byte[] bytes;
        try (InputStream in = new URL(b.getString("fileUrl")).openStream()) {
            bytes = QiyeServer.readAll(in);
        }
        synchronized (this) {
            Object parent = folder(call, biz, b.getLongValue("parentFileId"));
            if (parent instanceof QiyeServer.Reply) {
                return (QiyeServer.Reply) parent;
            }
            if (used(biz, call.user) + bytes.length > seed.getLongValue(biz == 0 ? "companyQuota" : "personalQuota")) {
                return QiyeServer.Reply.error(BAD_REQUEST);
            }
            DiskFile same = sameName(biz, b.getLongValue("parentFileId"), name, call.user.uid, 0);
            if (same != null && (same.type == 0 || b.getIntValue("operate") == 1)) {
                return QiyeServer.Reply.error(BAD_REQUEST);
            }
            DiskFile f = same != null ? same : newDiskFile(biz, b.getLongValue("parentFileId"), name, 1, call.user);
            if (same != null) {
                f.version++;
                touch(f, call.user);
            }
            f.blob = UUID.randomUUID().toString();
            blobs.put(f.blob, bytes);
            f.size = bytes.length;
            return QiyeServer.Reply.ok(f);
        }
    }

    /** The download and preview address of each file asked for (a folder asked for alone only proves it is there). */
    private QiyeServer.Reply fileUrl(QiyeServer.Call call) {
        JSONArray urls = new JSONArray();
        for (String id : String.valueOf(call.body.getString("fileId")).split(",")) {
            if (id.trim().isEmpty() || "0".equals(id.trim())) {
                continue;
            }
            Object f = access(call, Long.parseLong(id.trim()), 3);
            if (f instanceof QiyeServer.Reply) {
                return (QiyeServer.Reply) f;
            }
            DiskFile file = (DiskFile) f;
            if (file.type != 0) {
                String url = baseUrl + "/drive/file/" + file.id + "/" + file.key + "/" + file.version;
                JSONObject u = new JSONObject();
                u.put("id", file.id);
                u.put("downloadUrl", url);
                u.put("previewUrl", url);
                urls.add(u);
            }
        }
        return QiyeServer.Reply.ok(urls);
    }

    private QiyeServer.Reply moveDiskFile(QiyeServer.Call call) {
        JSONObject b = call.body;
        synchronized (this) {
            Object f = access(call, b.getLongValue("fileId"), 2);
            if (f instanceof QiyeServer.Reply) {
                return (QiyeServer.Reply) f;
            }
            DiskFile file = (DiskFile) f;
            int biz = b.getIntValue("targetBizType");
            long target = b.getLongValue("targetParentId");
            Object parent = folder(call, biz, target);
            if (parent instanceof QiyeServer.Reply) {
                return (QiyeServer.Reply) parent;
            }
            for (DiskFile p = (DiskFile) parent; p != null; p = diskFiles.get(p.parentId)) {
                if (p.id == file.id) {
                    return QiyeServer.Reply.error(BAD_REQUEST);
                }
            }
            DiskFile same = sameName(biz, target, fullName(file), call.user.uid, file.id);
            if (same != null) {
                if (b.getIntValue("operate") == 1 || same.type == 0 || file.type == 0) {
                    return QiyeServer.Reply.error(BAD_REQUEST);
                }
                same.state = 2;
                touch(same, call.user);
            }
            moveTree(file, biz, call.user);
            file.formerParentId = file.parentId;
            file.parentId = target;
            return QiyeServer.Reply.ok(null);
        }
    }

    private void moveTree(DiskFile f, int diskType, ServerState.User user) {
        f.diskType = diskType;
        touch(f, user);
        for (DiskFile child : diskFiles.values()) {
            if (child.parentId == f.id && child.state != 2) {
                moveTree(child, diskType, user);
            }
        }
    }

    private QiyeServer.Reply renameDiskFile(QiyeServer.Call call) {
        synchronized (this) {
            Object f = access(call, call.body.getLongValue("fileId"), 2);
            if (f instanceof QiyeServer.Reply) {
                return (QiyeServer.Reply) f;
            }
            DiskFile file = (DiskFile) f;
            String name = call.body.getString("fileName");
            if (name == null || name.trim().isEmpty()
                    || sameName(file.diskType, file.parentId, name, call.user.uid, file.id) != null) {
                return QiyeServer.Reply.error(BAD_REQUEST);
            }
            setName(file, name);
            touch(file, call.user);
            return QiyeServer.Reply.ok(file);
        }
    }

    private QiyeServer.Reply createFolder(QiyeServer.Call call) {
        JSONObject b = call.body;
        int biz = b.getIntValue("bizType");
        JSONObject item = b.getJSONObject("folder");
        String name = item == null ? null : item.getString("fileName");
        if (name == null || name.trim().isEmpty()) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        synchronized (this) {
            Object parent = folder(call, biz, b.getLongValue("parentFileId"));
            if (parent instanceof QiyeServer.Reply) {
                return (QiyeServer.Reply) parent;
            }
            if (sameName(biz, b.getLongValue("parentFileId"), name, call.user.uid, 0) != null) {
                return QiyeServer.Reply.error(BAD_REQUEST);
            }
            List<DiskFile> created = new ArrayList<>();
            created.add(newDiskFile(biz, b.getLongValue("parentFileId"), name, 0, call.user));
            return QiyeServer.Reply.ok(created);
        }
    }

    private QiyeServer.Reply deleteDiskFile(QiyeServer.Call call) {
        synchronized (this) {
            Object f = access(call, Long.parseLong(call.body.getString("fileId")), 2);
            if (f instanceof QiyeServer.Reply) {
                return (QiyeServer.Reply) f;
            }
            DiskFile file = (DiskFile) f;
            if (file.diskType == 0 && file.parentId == 0) {
                return QiyeServer.Reply.error(FORBIDDEN);
            }
            delete(file, call.user);
            return QiyeServer.Reply.ok(null);
        }
    }

    private void delete(DiskFile f, ServerState.User user) {
        for (DiskFile child : diskFiles.values()) {
            if (child.parentId == f.id && child.state != 2) {
                delete(child, user);
            }
        }
        f.state = 2;
        touch(f, user);
    }

    // ---- permissions on the company disk's folders ----

    private void addPermission(Permission p, ServerState.User by) {
        p.id = ids.incrementAndGet();
        ServerState.User scope = p.scopeType == 1 ? state.userByUid(p.scopeValue) : null;
        p.scopeName = scope != null ? scope.name : departmentName(p.scopeValue);
        p.createTime = now();
        p.updateTime = p.createTime;
        p.creator = String.valueOf(by.uid);
        p.updator = p.creator;
        permissions.put(p.id, p);
    }

    private String departmentName(String id) {
        for (Object o : state.departments()) {
            JSONObject d = (JSONObject) o;
            if (d.getString("id").equals(id)) {
                return d.getString("name");
            }
        }
        return id;
    }

    private List<Permission> permissionsOf(long folderId) {
        List<Permission> list = new ArrayList<>();
        for (Permission p : permissions.values()) {
            if (p.fileId.equals(String.valueOf(folderId))) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingLong(p -> p.id));
        return list;
    }

    /** A top company folder the user administers (role 1 or better), or the reply that says why not. */
    private Object administered(QiyeServer.Call call, long folderId) {
        Object f = access(call, folderId, 1);
        if (f instanceof DiskFile && (((DiskFile) f).diskType != 0 || ((DiskFile) f).parentId != 0)) {
            return QiyeServer.Reply.error(BAD_REQUEST);
        }
        return f;
    }

    private QiyeServer.Reply folderPermissions(QiyeServer.Call call) {
        Object f = access(call, call.body.getLongValue("folderId"), 3);
        if (f instanceof QiyeServer.Reply) {
            return (QiyeServer.Reply) f;
        }
        JSONObject res = new JSONObject();
        res.put("list", permissionsOf(((DiskFile) f).id));
        return QiyeServer.Reply.ok(res);
    }

    /** The user's roles on the company disk's folders. */
    private QiyeServer.Reply diskPermissions(QiyeServer.Call call) {
        List<Permission> mine = new ArrayList<>();
        for (Permission p : permissions.values()) {
            DiskFile f = diskFiles.get(Long.parseLong(p.fileId));
            if (appliesTo(p, call.user) && f != null && f.state != 2) {
                mine.add(p);
            }
        }
        return QiyeServer.Reply.ok(mine);
    }

    private QiyeServer.Reply addPermissions(QiyeServer.Call call) {
        synchronized (this) {
            Object f = administered(call, call.body.getLongValue("folderId"));
            if (f instanceof QiyeServer.Reply) {
                return (QiyeServer.Reply) f;
            }
            Object scopes = call.body.get("scopeListStr");
            JSONArray list = scopes instanceof String ? JSON.parseArray((String) scopes) : (JSONArray) scopes;
            if (list == null || list.isEmpty()) {
                return QiyeServer.Reply.error(BAD_REQUEST);
            }
            for (Object o : list) {
                JSONObject s = (JSONObject) o;
                Permission p = new Permission();
                p.fileId = String.valueOf(((DiskFile) f).id);
                p.scopeType = s.getIntValue("scopeType");
                p.scopeValue = s.getString("scopeValue");
                p.roleType = s.getIntValue("roleType");
                boolean known = false;
                for (Permission q : permissionsOf(((DiskFile) f).id)) {
                    known |= q.scopeType == p.scopeType && q.scopeValue.equals(p.scopeValue);
                }
                if (!known) {
                    addPermission(p, call.user);
                }
            }
            return QiyeServer.Reply.ok(null);
        }
    }

    /** The permission entry of the request on an administered folder, or the reply that says why not. */
    private Object permission(QiyeServer.Call call) {
        Object f = administered(call, call.body.getLongValue("fileId"));
        if (f instanceof QiyeServer.Reply) {
            return f;
        }
        Permission p = permissions.get(call.body.getLongValue("id"));
        return p == null || !p.fileId.equals(String.valueOf(((DiskFile) f).id)) ? QiyeServer.Reply.error(BAD_REQUEST) : p;
    }

    private QiyeServer.Reply updatePermission(QiyeServer.Call call) {
        synchronized (this) {
            Object p = permission(call);
            int role = call.body.getIntValue("roleType");
            if (p instanceof QiyeServer.Reply || role < 1 || role > 3) {
                return p instanceof QiyeServer.Reply ? (QiyeServer.Reply) p : QiyeServer.Reply.error(BAD_REQUEST);
            }
            ((Permission) p).roleType = role;
            ((Permission) p).updateTime = now();
            ((Permission) p).updator = uid(call);
            return QiyeServer.Reply.ok(null);
        }
    }

    private QiyeServer.Reply removePermission(QiyeServer.Call call) {
        synchronized (this) {
            Object p = permission(call);
            if (p instanceof QiyeServer.Reply) {
                return (QiyeServer.Reply) p;
            }
            permissions.remove(((Permission) p).id);
            return QiyeServer.Reply.ok(null);
        }
    }

    /** Hands the entry over to another member (scopeValue). */
    private QiyeServer.Reply transferPermission(QiyeServer.Call call) {
        synchronized (this) {
            Object p = permission(call);
            if (p instanceof QiyeServer.Reply) {
                return (QiyeServer.Reply) p;
            }
            ServerState.User to = state.userByUid(call.body.getString("scopeValue"));
            if (to == null) {
                return QiyeServer.Reply.error(BAD_REQUEST);
            }
            Permission perm = (Permission) p;
            // the new owner keeps one entry: this one
            for (Permission q : permissionsOf(Long.parseLong(perm.fileId))) {
                if (q != perm && q.scopeType == 1 && q.scopeValue.equals(String.valueOf(to.uid))) {
                    permissions.remove(q.id);
                }
            }
            perm.scopeType = 1;
            perm.scopeValue = String.valueOf(to.uid);
            perm.scopeName = to.name;
            perm.updateTime = now();
            perm.updator = uid(call);
            return QiyeServer.Reply.ok(null);
        }
    }
}
