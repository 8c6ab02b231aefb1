// Part of the stand-in for the app's own server (see QiyeServer): the attendance commands (770-776) of the work
// part. The company's place and hours come from the seed's "attendance" key: a punch counts only within its
// radius (metres) of that place, measured from the position the app sends, and is late or early against the
// hours. Every day is a working day, punchable from its start to its end, so the app's window always holds.
// Times of a day's record are offsets from the day's start, as the app reads them; a slot not punched yet holds
// Integer.MAX_VALUE; a late or early punch is marked an exception beside its result. The pages the app opens for
// the rule, the statistics and an outing punch's detail are served under /attendance/page/ from the same records.
package im.yixin.qiye.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class AttendanceHandler implements QiyeServer.Part {

    /** The position sent is outside the company's place. */
    static final int OUT_OF_RANGE = 405;
    /** The record asked for does not exist. */
    static final int NOT_EXIST = 1404;

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final int NOT_PUNCHED = Integer.MAX_VALUE;
    private static final int NORMAL = 1;
    private static final int LATE = 3;
    private static final int EARLY = 4;

    private QiyeServer server;
    private JSONObject place;
    /** Per account: its day records by day start. */
    private final Map<Long, TreeMap<Long, JSONObject>> days = new HashMap<>();
    /** Per account: its outing punches, oldest first. */
    private final Map<Long, List<JSONObject>> outings = new HashMap<>();
    private long nextId = 1;

    @Override
    public void register(QiyeServer server) {
        this.server = server;
        place = server.state.seed.getJSONObject("attendance");
        server.on(770, this::punchDetail);
        server.on(771, this::attendanceList);
        server.on(772, this::punch);
        server.on(773, this::processList);
        server.on(774, this::outingPunch);
        server.on(775, this::outingRecords);
        server.on(776, this::outingDetail);
        server.context("/attendance/page/", this::page);
    }

    /** "09:30" as milliseconds after the day's start. */
    private static long offset(String hhmm) {
        String[] p = hhmm.split(":");
        return (Long.parseLong(p[0]) * 60 + Long.parseLong(p[1])) * 60_000L;
    }

    private static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Metres between two positions on the earth. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private String pageUrl(String name, String query) {
        return server.baseUrl() + "/attendance/page/" + name + "?" + query;
    }

    private JSONObject window() {
        JSONObject t = new JSONObject();
        t.put("workTime", offset(place.getString("start")));
        t.put("workOffTime", offset(place.getString("end")));
        t.put("workBeforeTime", 0);
        t.put("workEarlyTime", 0);
        t.put("workOffAfterTime", DAY - 1);
        t.put("workOffLatestTime", DAY - 1);
        return t;
    }

    private synchronized QiyeServer.Reply punchDetail(QiyeServer.Call call) {
        JSONObject gps = new JSONObject();
        gps.put("address", place.getString("address"));
        gps.put("lat", place.getDoubleValue("lat"));
        gps.put("lng", place.getDoubleValue("lng"));
        gps.put("distance", place.getLongValue("radius"));
        JSONObject methods = new JSONObject();
        methods.put("gps", List.of(gps));
        JSONObject calTimes = new JSONObject();
        // The app's weekday index, whichever base it counts from.
        for (int d = 0; d <= 7; d++) {
            JSONObject ct = new JSONObject();
            ct.put("week", d);
            ct.put("dayType", 1);
            ct.put("times", List.of(window()));
            ct.put("methods", methods);
            calTimes.put(String.valueOf(d), ct);
        }
        JSONObject rule = new JSONObject();
        rule.put("ruleId", 1);
        rule.put("ruleName", place.getString("address"));
        rule.put("attendanceCalTimes", calTimes);
        rule.put("methods", methods);
        JSONObject res = new JSONObject();
        res.put("rule", rule);
        res.put("allowFieldwork", place.getIntValue("fieldwork"));
        res.put("ruleDetailUrl", pageUrl("detail", "uid=" + call.user.uid));
        res.put("ruleAnalysisUrl", pageUrl("analysis", "uid=" + call.user.uid));
        return QiyeServer.Reply.ok(res);
    }

    /** The account's record of the day starting at start, made empty when there is none yet. */
    private JSONObject day(long uid, long start) {
        return days.computeIfAbsent(uid, k -> new TreeMap<>()).computeIfAbsent(start, k -> {
            JSONObject a = window();
            a.put("startTime", NOT_PUNCHED);
            a.put("endTime", NOT_PUNCHED);
            a.put("startResult", 0);
            a.put("endResult", 0);
            JSONObject item = new JSONObject();
            item.put("id", nextId++);
            item.put("dateTime", start);
            item.put("dayType", 1);
            item.put("attendances", List.of(a));
            item.put("relationProcess", new ArrayList<>());
            return item;
        });
    }

    private synchronized QiyeServer.Reply attendanceList(QiyeServer.Call call) {
        // No range asks for today; a range gives each of its days.
        long now = System.currentTimeMillis();
        long from = call.body.getLongValue("startTime");
        long to = call.body.getLongValue("endTime");
        if (from == 0 && to == 0) {
            from = now;
            to = now;
        }
        if (to < from) {
            return QiyeServer.Reply.error(301);
        }
        List<JSONObject> list = new ArrayList<>();
        for (long d = dayStart(from); d <= to && d <= now; d = dayStart(d + DAY + DAY / 2)) {
            list.add(day(call.user.uid, d));
        }
        return QiyeServer.Reply.ok(list);
    }

    private synchronized QiyeServer.Reply punch(QiyeServer.Call call) {
        double lat = call.body.getDoubleValue("lat");
        double lng = call.body.getDoubleValue("lng");
        if (distance(lat, lng, place.getDoubleValue("lat"), place.getDoubleValue("lng")) > place.getDoubleValue("radius")) {
            return QiyeServer.Reply.error(OUT_OF_RANGE);
        }
        long now = System.currentTimeMillis();
        long start = dayStart(now);
        JSONObject a = day(call.user.uid, start).getJSONArray("attendances").getJSONObject(0);
        long at = now - start;
        int result;
        if (a.getLongValue("startTime") == NOT_PUNCHED) {
            result = at > a.getLongValue("workTime") ? LATE : NORMAL;
            a.put("startTime", at);
            a.put("startResult", result);
            a.put("startException", result == NORMAL ? 0 : 1);
        } else {
            result = at < a.getLongValue("workOffTime") ? EARLY : NORMAL;
            a.put("endTime", at);
            a.put("endResult", result);
            a.put("endException", result == NORMAL ? 0 : 1);
        }
        a.put("address", call.body.getString("address"));
        JSONObject res = new JSONObject();
        res.put("time", now);
        res.put("attendanceStatus", result);
        return QiyeServer.Reply.ok(res);
    }

    private QiyeServer.Reply processList(QiyeServer.Call call) {
        JSONArray processes = place.getJSONArray("processes");
        return QiyeServer.Reply.ok(processes == null ? new JSONArray() : processes);
    }

    private synchronized QiyeServer.Reply outingPunch(QiyeServer.Call call) {
        JSONObject where = call.body.getJSONObject("attendanceRecord");
        if (where == null || where.getString("address") == null) {
            return QiyeServer.Reply.error(301);
        }
        long id = nextId++;
        JSONObject record = new JSONObject();
        record.put("id", id);
        record.put("recordTime", System.currentTimeMillis());
        record.put("address", where.getString("address"));
        record.put("lat", where.getDoubleValue("lat"));
        record.put("lng", where.getDoubleValue("lng"));
        record.put("remark", call.body.getString("remark"));
        record.put("images", call.body.getJSONArray("images"));
        record.put("reportUsers", call.body.getJSONArray("reportUsers"));
        record.put("detailUrl", pageUrl("outing", "uid=" + call.user.uid + "&id=" + id));
        outings.computeIfAbsent(call.user.uid, k -> new ArrayList<>()).add(record);
        return QiyeServer.Reply.ok(null);
    }

    private synchronized QiyeServer.Reply outingRecords(QiyeServer.Call call) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : outings.getOrDefault(call.user.uid, new ArrayList<>())) {
            JSONObject item = new JSONObject();
            for (String key : new String[]{"id", "recordTime", "address", "detailUrl"}) {
                item.put(key, r.get(key));
            }
            list.add(0, item);
        }
        return QiyeServer.Reply.ok(list);
    }

    private JSONObject outing(long uid, long id) {
        for (JSONObject r : outings.getOrDefault(uid, new ArrayList<>())) {
            if (r.getLongValue("id") == id) {
                return r;
            }
        }
        return null;
    }

    private synchronized QiyeServer.Reply outingDetail(QiyeServer.Call call) {
        JSONObject r = outing(call.user.uid, call.body.getLongValue("recordId"));
        if (r == null) {
            return QiyeServer.Reply.error(NOT_EXIST);
        }
        JSONObject detail = new JSONObject();
        for (String key : new String[]{"recordTime", "address", "remark", "images", "reportUsers"}) {
            detail.put(key, r.get(key));
        }
        return QiyeServer.Reply.ok(detail);
    }

    /** The web pages: the rule (detail), the account's records (analysis) and one outing punch (outing). */
    private synchronized void page(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/attendance/page/".length());
        String uid = QiyeServer.query(exchange, "uid");
        ServerState.User user = uid == null ? null : server.state.userByUid(uid);
        StringBuilder html = new StringBuilder("<html><body>");
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        int status = 200;
        if (user == null) {
            status = 404;
        } else if (name.equals("detail")) {
            html.append("<p>").append(esc(place.getString("address"))).append(" ").append(place.getString("start"))
                    .append("-").append(place.getString("end")).append("</p>");
        } else if (name.equals("analysis")) {
            html.append("<h1>").append(esc(user.name)).append("</h1><table>");
            for (JSONObject item : days.getOrDefault(user.uid, new TreeMap<>()).descendingMap().values()) {
                JSONObject a = item.getJSONArray("attendances").getJSONObject(0);
                long d = item.getLongValue("dateTime");
                html.append("<tr><td>").append(date.format(new Date(d))).append("</td>");
                for (String side : new String[]{"start", "end"}) {
                    long t = a.getLongValue(side + "Time");
                    html.append("<td>").append(t == NOT_PUNCHED ? "-" : time.format(new Date(d + t)))
                            .append(" ").append(result(a.getIntValue(side + "Result"))).append("</td>");
                }
                html.append("</tr>");
            }
            html.append("</table>");
        } else if (name.equals("outing") && outing(user.uid, parse(QiyeServer.query(exchange, "id"))) != null) {
            JSONObject r = outing(user.uid, parse(QiyeServer.query(exchange, "id")));
            html.append("<p>").append(date.format(new Date(r.getLongValue("recordTime")))).append(" ")
                    .append(time.format(new Date(r.getLongValue("recordTime")))).append(" ")
                    .append(esc(r.getString("address"))).append("</p><p>").append(esc(r.getString("remark"))).append("</p>");
            for (Object image : r.getJSONArray("images") == null ? new JSONArray() : r.getJSONArray("images")) {
                html.append("<img src=\"").append(esc(String.valueOf(image))).append("\">");
            }
        } else {
            status = 404;
        }
        html.append("</body></html>");
        Headers headers = new Headers();
        headers.add("Content-Type", "text/html; charset=utf-8");
        QiyeServer.send(exchange, status, headers, status == 200 ? html.toString().getBytes(StandardCharsets.UTF_8) : new byte[0]);
    }

    private static String result(int code) {
        return code == NORMAL ? "normal" : code == LATE ? "late" : code == EARLY ? "early" : "";
    }

    private static long parse(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
