// Part of the stand-in for the app's own server (see QiyeServer): the contacts part's commands.
package im.yixin.qiye.server;

class ContactsHandler implements QiyeServer.Part {

    @Override
    public void register(QiyeServer server) {
    }
}
