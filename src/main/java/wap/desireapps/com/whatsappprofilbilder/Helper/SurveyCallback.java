package wap.desireapps.com.whatsappprofilbilder.Helper;

/**
 * Told when the user activates PLUS in the survey dialog.
 */
public interface SurveyCallback {

    void onActivate();

}
