package app.dialog2;

/**
 * Told which button closed a BaseDialogFragment: Dialog.BUTTON_POSITIVE (-1) for OK,
 * Dialog.BUTTON_NEGATIVE (-2) for cancel or back.
 */
public interface DialogClickListener {
    void onButtonClick(int which);
}
