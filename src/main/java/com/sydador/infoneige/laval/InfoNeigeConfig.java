/*
 * Selects per-environment settings for the app: one static serverType value decides which API
 * address, API key, analytics key, survey code and environment label the getters return. Each
 * getter reads serverType at call time, so it must be set before those calls, and changing it
 * later changes every following call. Values other than Production or Testing fall through to the
 * development branch.
 */
package com.sydador.infoneige.laval;

import java.util.Locale;

public final class InfoNeigeConfig {

    /**
     * Mutable and shared by all callers; it defaults to Production, so without an assignment every
     * getter returns production settings.
     */
    public static int serverType = InfoNeigeConfig.ServerType.Production;



    public static String getApiURL() {
        switch (InfoNeigeConfig.serverType) {
            case ServerType.Production:
                return apiURLs.productionServerAPIURL;
            case ServerType.Testing:
                return apiURLs.testServerAPIURL;
            // The default label sits directly on the Developement case, so an unknown value such
            // as 5 falls to the development URL instead of failing.
            default:
            case ServerType.Developement:
                return apiURLs.devServerAPIURL;
        }
    }

    public static String getApiKey() {
        switch (InfoNeigeConfig.serverType) {
            case ServerType.Production:
                return apiKeys.productionServerAPIKey;
            case ServerType.Testing:
                return apiKeys.testServerAPIKey;
            default:
            case ServerType.Developement:
                return apiKeys.devServerLiveKey;
        }
    }

    public static String getEnvironmentString()
    {
        switch (InfoNeigeConfig.serverType) {
            case ServerType.Production:
                return "Production";
            case ServerType.Testing:
                return "Test";
            default:
            case ServerType.Developement:
                return "Development";
        }
    }

    /**
     * Picks the French code when the locale's string form contains the language code of
     * Locale.FRENCH; for example fr_CA gives French and en_US gives English. The locale must not
     * be null, since toString is called on it.
     */
    public static String getSurveyCode(Locale userLocale) {
        switch (InfoNeigeConfig.serverType) {
            case ServerType.Production:
                return (userLocale.toString().contains(Locale.FRENCH.toString())) ? SurveyCode.productionSurveyCodeFr : SurveyCode.productionSurveyCodeEn;
            case ServerType.Testing:
                return (userLocale.toString().contains(Locale.FRENCH.toString())) ? SurveyCode.testSurveyCodeFr : SurveyCode.testSurveyCodeEn;
            default:
            case ServerType.Developement:
                return (userLocale.toString().contains(Locale.FRENCH.toString())) ? SurveyCode.devSurveyCodeFr : SurveyCode.devSurveyCodeEn;
        }
    }

    public static String getMsAppCenterKey() {
        switch (InfoNeigeConfig.serverType) {
            case ServerType.Production:
                return MsAppCenterKey.production;
            case ServerType.Testing:
                return MsAppCenterKey.test;
            default:
            case ServerType.Developement:
                return MsAppCenterKey.dev;
        }
    }

    /**
     * These are plain int constants rather than an enum, so serverType can hold any int, and the
     * getters rely on their default branches for values outside 0 to 2.
     */
    public static class ServerType {
        //Contains the servertype to disjunct the server requests
        public static final int Production = 0;
        public static final int Testing = 1;
        public static final int Developement = 2;
    }

    public static class apiURLs {
        static String productionServerAPIURL = "https://api.snowinfo.example/api/v2/";
        static String testServerAPIURL = "https://api-test.snowinfo.example/api/v2/";
        static String devServerAPIURL = "https://api-dev.snowinfo.example/api/v2/";
    }

    public static class apiKeys {
        static String productionServerAPIKey = "LavalApiKey";
        static String testServerAPIKey = "LavalApiKey";
        static String devServerLiveKey = "LavalApiKey";
    }

    public static class MsAppCenterKey {
        static final String production = "YOUR_APP_CENTER_APP_SECRET";
        static final String test = "YOUR_APP_CENTER_APP_SECRET";
        static final String dev = "YOUR_APP_CENTER_APP_SECRET";
    }

    public static class SurveyCode {
        static String productionSurveyCodeFr = "";
        static String productionSurveyCodeEn = "";
        static String testSurveyCodeFr = "";
        static String testSurveyCodeEn = "";
        static String devSurveyCodeFr = "";
        static String devSurveyCodeEn = "";
    }
}
