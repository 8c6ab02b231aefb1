// Part of the stand-in for the app's own server (see QiyeServer): the work part's commands, one handler class per
// group: tasks (TaskHandler), attendance (AttendanceHandler) and tele-meetings (MeetingHandler).
package im.yixin.qiye.server;

class WorkHandler implements QiyeServer.Part {

    @Override
    public void register(QiyeServer server) {
        for (QiyeServer.Part group : new QiyeServer.Part[]{new TaskHandler(), new AttendanceHandler(), new MeetingHandler()}) {
            group.register(server);
        }
    }
}
