/*
 * Names the analytics events as enum constants, each carrying the exact string id sent to the
 * tracker. A reverse lookup maps a string id back to its constant.
 */
package im.yixin.b.qiye.common.tracking;

public interface Events {
    enum EventType {
        BIZLOGIN("bizlogin"),
        BINDMAIL_WORK("BindMail-work"),
        BINDMAIL_MM("BindMail-MM"),
        UNBINDMAIL(" UnbindMail"),
        DOWNLOADMM("DownloadMM"),
        ENTERMAILDETAILS("EnterMailDetails"),
        WRITEMAIL("WriteMail"),
        VIEWMAIL("ViewMail"),
        EnterWorkmoments("Enterworkcircle"),
        EnterNotification("EnterNotification"),
        EnterConference("EnterConference"),
        IntoBindMailWork("IntoBindMail-work"),
        IntoEnterMailMobile("IntoEnterMail-mobile"),
        IntoWriteMail("IntoWriteMail"),
        SendMailToSession("SendMailToSession"),
        IntoWriteMailIM_mobile("IntoWriteMailIM-mobile"),
        IntoReplyMail("IntoReplyMail"),
        IntoUnbindMail("IntoUnbindMail"),
        IntoP2P("IntoP2P"),
        LeaveP2P("LeaveP2P"),
        IntoTeam("IntoTeam"),
        EnterBossMode("enter_boss_mode"),
        EnterTodo("enter_todo"),
        GetAppLaunchTime("get_app_launch_time"),
        LeaveTeam("LeaveTeam");

        /**
         * This is the wire id passed to DATracker, which can differ from the constant's name, for
         * example EnterWorkmoments sends "Enterworkcircle".
         */
        private String value;

        private EventType(String value) {
            this.value = value;
        }

        /**
         * This is a linear scan over all constants with an exact, case-sensitive match. It returns
         * null when nothing matches, including for a null argument, because equals(null) is false.
         */
        public static EventType getEventByString(String value) {
            for (EventType e : EventType.values()) {
                if (e.value().equals(value)) {
                    return e;
                }
            }
            return null;
        }

        public String value() {
            return this.value;
        }
    }
}
