package wap.desireapps.com.whatsappprofilbilder.Helper;

/**
 * Single-method callback. Implementers react in onActivate.
 */
public interface SurveyCallback {

    void onActivate();

}
