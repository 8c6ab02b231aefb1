package im.yixin.b.qiye.common.ui.views.datepicker;

// SKELETON (being written)
public class DateTimePickerDialog {
}
