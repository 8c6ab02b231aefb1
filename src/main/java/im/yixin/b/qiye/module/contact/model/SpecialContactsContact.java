package im.yixin.b.qiye.module.contact.model;

/**
 * 电话会议选择中的标记项：放在已选列表首位，表示其中有无法拨打 (no bound mainland mobile) 的联系人
 */
public class SpecialContactsContact extends ContactsContact {

    public SpecialContactsContact() {
        super(new Contact());
    }
}
