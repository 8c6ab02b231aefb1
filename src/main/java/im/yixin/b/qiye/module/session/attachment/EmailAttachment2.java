/*
 * Type 3 attachment whose data maps onto an Email bean. It is read only through getEmail, with no
 * setter or data constructor.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.work.email.Email;

public class EmailAttachment2 extends BaseAttachment {
    private Email email;

    public EmailAttachment2() {
        super(3);
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            // Errors are printed, and email stays null on a parser-made instance.
            email = JSON.toJavaObject(data, Email.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject packData() {
        return (JSONObject) JSONObject.toJSON(email);
    }

    public Email getEmail() {
        return email;
    }

}
