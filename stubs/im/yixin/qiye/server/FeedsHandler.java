// Part of the stand-in for the app's own server (see QiyeServer): the feeds part's commands.
package im.yixin.qiye.server;

class FeedsHandler implements QiyeServer.Part {

    @Override
    public void register(QiyeServer server) {
    }
}
