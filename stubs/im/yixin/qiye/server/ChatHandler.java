// Part of the stand-in for the app's own server (see QiyeServer): the chat part's commands.
package im.yixin.qiye.server;

class ChatHandler implements QiyeServer.Part {

    @Override
    public void register(QiyeServer server) {
    }
}
