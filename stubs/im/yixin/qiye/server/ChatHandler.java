// Part of the stand-in for the app's own server (see QiyeServer): the chat part's commands. Each group has its
// own class in this package (pinned sessions and urge, favourites and stickers, team checks and QR codes,
// notices/feedback/export, mail, the IM channel); this part hands the server to each of them.
package im.yixin.qiye.server;

class ChatHandler implements QiyeServer.Part {

    @Override
    public void register(QiyeServer server) {
        for (QiyeServer.Part part : new QiyeServer.Part[]{new SessionTopHandler(), new FavorHandler(),
                new TeamCheckHandler(), new NoticeHandler(), new MailHandler(), server.state.im}) {
            part.register(server);
        }
    }

    /** The chat part's own seed data (limits, notices, emoji, feedback page). */
    static com.alibaba.fastjson.JSONObject seed(QiyeServer server) {
        return server.state.seed.getJSONObject("chat");
    }
}
