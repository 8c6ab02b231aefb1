// Part of the stand-in for the app's own server (see QiyeServer): the work part's commands.
package im.yixin.qiye.server;

class WorkHandler implements QiyeServer.Part {

    @Override
    public void register(QiyeServer server) {
    }
}
