// Part of the stand-in for the app's own server (see QiyeServer): the files part's commands.
package im.yixin.qiye.server;

class FilesHandler implements QiyeServer.Part {

    @Override
    public void register(QiyeServer server) {
    }
}
