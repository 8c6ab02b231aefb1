/*
 * Lists the simple class names of two plus-menu actions and exposes them as upgradeClassNames, the
 * indicator set that AppUpgrateReceiver stores after a version bump.
 */
package im.yixin.app.qiye.common.upgrate;

import im.yixin.b.qiye.module.session.plusmenu.CameraAction;
import im.yixin.b.qiye.module.session.plusmenu.QuestionnaireAction;

public final class UpgradeConfig {
      public final static String[] classNames = {QuestionnaireAction.class.getSimpleName(), CameraAction.class.getSimpleName()};

    /**
     * Refers to the same array instance as classNames, not a copy.
     */
    public final static String[] upgradeClassNames = classNames;
}
