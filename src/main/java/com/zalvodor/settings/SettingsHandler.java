/*
 * Prepares settings forms and applies what the user submits, with the SettingsEvent carrying all
 * state between the two steps. prepareSettings turns the event key into a numeric type once,
 * records the form's field names on the event and fills the page with current values.
 * applySettings collects values for those same names from the page and stores them according to
 * the type. It then shows a confirmation when a result message was chosen. Because applySettings
 * reads values by position, the order of each fieldNames array in prepareSettings fixes the
 * indexes used there, so the two switches have to change together.
 */
package com.zalvodor.settings;

import javax.microedition.lcdui.Font;

import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;
import com.zalvodor.app.media.DeviceInfo;
import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.ComponentFactory;
import com.zalvodor.app.nav.CommandHandler;
import com.zalvodor.config.Settings;
import com.zalvodor.app.element.event.Event;
import com.zalvodor.http.CacheLimits;
import com.zalvodor.res.Debug;
import com.zalvodor.res.GpsInput;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;

public class SettingsHandler {
    // Resolves the settings type from its key on first use, then fills the form with the current values.
    public static void prepareSettings(SettingsEvent event, Event parent) {
        ListCanvas canvas = event.canvas;
        String key = event.key;
        String value = event.value;
        String[] fieldNames = null;
        String[] values = null;
        // A negative type means the key has not been resolved yet; once set, the type is kept on
        // the event and the key is not parsed again. A key not listed below leaves the type
        // negative, so the switch falls to default and fieldNames stays null.
        if (event.type < 0) {
            // indexOf(...) == 0 is a prefix test, so both "userData" and "userDataWeb" land here,
            // while every other key below must match exactly through compareTo.
            if (key.indexOf("userData") == 0) {
                event.type = 1;
                // The value splits on '|' into the user name and a remainder kept in event.value;
                // for example, "bob|m|home" gives userName "bob" and value "m|home". Parts past
                // the third are dropped ("a|b|c|d" keeps "b|c"), and with no '|' the value is left
                // as the whole string.
                String[] parts = StringUtil.split(value, '|');
                event.userName = parts[0];
                if (parts.length > 1) {
                    event.value = parts[1];
                }
                if (parts.length > 2) {
                    event.value = parts[1] + "|" + parts[2];
                }
                if (key.compareTo("userDataWeb") == 0) {
                    // The web flag makes applySettings dispatch a Link after saving instead of
                    // showing the saved message.
                    event.webFlag = 1;
                }
            } else if (key.compareTo("appData") == 0) {
                event.type = 2;
            } else if (key.compareTo("setFontFace") == 0) {
                event.type = 3;
            } else if (key.compareTo("setFontSize") == 0) {
                event.type = 4;
            } else if (key.compareTo("capAudio") == 0) {
                event.type = 5;
            } else if (key.compareTo("capImg") == 0) {
                event.type = 6;
            } else if (key.compareTo("volume") == 0) {
                event.type = 7;
            } else if (key.compareTo("msgserver") == 0) {
                event.type = 8;
            } else if (key.compareTo("msgbtsend") == 0) {
                event.type = 9;
            } else if (key.compareTo("btoption") == 0) {
                event.type = 10;
            }
        }

        switch (event.type) {
            case 1:
                fieldNames = new String[]{"user", "pass", "tel"};
                // For the web variant, values stays null, so the form is not prefilled; otherwise
                // the password field is prefilled empty, never with a stored password.
                if (event.webFlag != 1) {
                    values = new String[]{Settings.encodeUser(event.userName), "", Settings.defaultPhone};
                }
                break;
            case 2:
                // These eighteen names fix the indexes applySettings reads; for example,
                // fieldValues[14] is "buffers" and fieldValues[6] is "location".
                fieldNames = new String[]{"pksize", "pkcosts", "trreset", "cache", "cachereset", "fiocache", "location", "locstd", "locdis", "allon", "fc", "fr_img", "fr_audio", "fr_video", "buffers", "pointer", "frs", "cti"};
                // The stored location mode fills three fields: -1 sets locstd, anything below -1
                // sets locdis, and any other value leaves both "0". For example, -2 gives locstd
                // "0" and locdis "1".
                int currentLocation = Settings.getInt(6);
                values = new String[]{
                        (Settings.packetSize / 1024) + "",
                        Settings.packetCosts + "",
                        "0",
                        Settings.defaultValues[1] + "",
                        "0",
                        Settings.getInt(5) + "",
                        currentLocation + "",
                        currentLocation == -1 ? "1" : "0",
                        currentLocation < -1 ? "1" : "0",
                        Settings.defaultValues[7] + "",
                        null,
                        Settings.getString("fr_img", ""),
                        Settings.getString("fr_audio", ""),
                        Settings.getString("fr_video", ""),
                        Settings.getInt(15) + "",
                        Settings.getInt(16) + "",
                        Settings.getInt(17) + "",
                        Settings.getInt(18) + ""};
                break;
            case 5:
                fieldNames = new String[]{"device", "rate", "bits", "channels", "encoding"};
                values = new String[]{
                        DeviceInfo.audioDevice(),
                        DeviceInfo.audioRate() + "",
                        DeviceInfo.audioBits() + "",
                        DeviceInfo.audioChannels() + "",
                        DeviceInfo.audioEncoding()};
                break;
            case 6:
                fieldNames = new String[]{"idevice", "iheight", "iwidth", "iencoding", "vdevice", "vheight", "vwidth", "vencoding", "vfps"};
                values = new String[]{
                        DeviceInfo.imageDevice(),
                        DeviceInfo.imageHeight() + "",
                        DeviceInfo.imageWidth() + "",
                        DeviceInfo.imageEncoding() + "",
                        DeviceInfo.videoDevice(false),
                        DeviceInfo.videoHeight() + "",
                        DeviceInfo.videoWidth() + "",
                        DeviceInfo.videoEncoding(),
                        DeviceInfo.videoFps()};
                break;
            case 7:
                fieldNames = new String[]{"vol"};
                values = new String[]{DeviceInfo.volume() + ""};
                break;
            case 9:
                // The message form has a field name but no prefill, because values stays null and
                // replaceValues is skipped.
                fieldNames = new String[]{"msg"};
                break;
            case 10:
                fieldNames = new String[]{"onstart", "btrun", "btituse", "btitstart", "gpsuse", "gpsstart", "gpsint"};
                values = new String[]{
                        Settings.getInt(8) + "",
                        (Debug.enabled ? 1 : 0) + "",
                        "0",
                        Settings.getInt(12) + "",
                        (GpsInput.isActive() ? 1 : 0) + "",
                        Settings.getInt(13) + "",
                        Settings.getString("BTGPSMINT", "30")};
                break;
            default:
                break;
        }

        // This is written even when null, which is how the font, msgserver and unknown types reach
        // applySettings with no fields to collect.
        event.fieldNames = fieldNames;
        if (fieldNames != null && values != null) {
            CommandHandler.replaceValues(canvas.page, fieldNames, values);
        }
    }

    // Reads the submitted form values and stores them according to the settings type.
    public static void applySettings(SettingsEvent event) {
        ClientMidlet midlet = ClientMidlet.instance;
        try {
            ListCanvas canvas = event.canvas;
            // With no recorded field names, fieldValues is null, which only the cases that never
            // index it (3, 4, 8 and default) can survive.
            String[] fieldValues = event.fieldNames == null ? null
                    : CommandHandler.collectValues(false, canvas.page, event.fieldNames);
            // The title is always the info title; resultId stays -1 unless a case picks a message,
            // and -1 means no confirmation is shown.
            int titleId = ResourceHelper.infoTitleId;
            int resultId = -1;
            switch (event.type) {
                case 1:
                    // A missing user field ends the method without saving anything or showing a
                    // message.
                    if (fieldValues[0] == null) {
                        return;
                    }
                    String userName = event.userName;
                    Settings.setUser(fieldValues[0], userName);
                    midlet.currentForm = null;
                    // A blank password field skips setPassword, so this method changes the
                    // password only when one is typed.
                    if (!StringUtil.isEmpty(fieldValues[1])) {
                        Settings.setPassword(ComponentFactory.encodeIfNeeded(fieldValues[1]), userName);
                    }
                    if (fieldValues[2] != null) {
                        Settings.setPhone(fieldValues[2]);
                    }
                    ResourceHelper.clearCache();
                    // The web variant dispatches a Link on the stored remainder. For example,
                    // "m|home" gives Link('m', "home", false, "m"), and a value with no '|' is
                    // used whole with 'm'. Because the test is > 0, a value starting with '|' also
                    // takes the whole-value branch.
                    if (event.webFlag == 1 && event.value != null && event.value.length() > 0) {
                        Link dispatch = null;
                        if (event.value.indexOf('|') > 0) {
                            String[] parts = StringUtil.split(event.value, '|');
                            dispatch = new Link(parts[0].charAt(0), parts[1], false, parts[0]);
                        } else {
                            dispatch = new Link('m', event.value, false, "m");
                        }
                        if (dispatch != null) {
                            dispatch.detach(canvas);
                        }
                    } else {
                        // Without a dispatch, the user-saved message is shown at the end.
                        resultId = ResourceHelper.userSavedId;
                    }
                    break;
                case 2:
                    // The buffer size is in kilobytes with a floor of 5; for example, "3" becomes
                    // 5 and sets the string cache to 5120 bytes, and unparsable text keeps the
                    // current setting.
                    if (fieldValues[14] != null) {
                        int size = StringUtil.parseIntOr(fieldValues[14], Settings.getInt(15));
                        if (size < 5) {
                            size = 5;
                        }
                        Settings.setInt(15, size);
                        CacheLimits.stringCacheSize = size * 1024;
                    }
                    // The packet and cache block runs only when the pksize or cache field came
                    // back at all; each value inside it is still checked on its own.
                    if (fieldValues[0] != null || fieldValues[3] != null) {
                        if (!StringUtil.isEmpty(fieldValues[0])) {
                            // The kilobyte value converts to bytes: "512" stores 524288, while
                            // unparsable text falls back to 1048576 before the multiply.
                            Settings.setPacketSize(StringUtil.parseIntOr(fieldValues[0], 1048576) * 1024);
                        }
                        if (!StringUtil.isEmpty(fieldValues[1])) {
                            Settings.setPacketCosts(StringUtil.parseIntOr(fieldValues[1], 1));
                        }
                        if (StringUtil.isSet(fieldValues[2])) {
                            Settings.setTrReset(-99);
                        }
                        if (!StringUtil.isEmpty(fieldValues[3])) {
                            // The timestamp below reads defaultValues[1] right after this store.
                            Settings.setInt(1, StringUtil.parseIntOr(fieldValues[3], Settings.defaultValues[1]));
                            // defaultValues[1] holds the value just stored under key 1, so the
                            // tick follows it.
                            ComponentFactory.timestamp = Settings.defaultValues[1] * 1024;
                        }
                        if (!StringUtil.isEmpty(fieldValues[5])) {
                            Settings.setInt(5, StringUtil.parseIntOr(fieldValues[5], Settings.defaultValues[5]));
                            // The image cache limit is set from the value just read back under key
                            // 5, in bytes.
                            CacheLimits.imageCacheSize = Settings.getInt(5) * 1024;
                        }
                        // The cachereset checkbox empties all four cache arrays and zeroes the
                        // byte count together, which keeps them at matching lengths.
                        if (StringUtil.isSet(fieldValues[4])) {
                            midlet.cacheKeys = new String[0]; midlet.cacheLabels = new String[0];
                            midlet.cacheValues = new byte[0][0]; midlet.cacheTimes = new long[0];
                            midlet.cacheBytes = 0;
                        }
                    }
                    if (!StringUtil.isEmpty(fieldValues[6])) {
                        // The typed location mode is overridden by the two checkboxes, and locdis
                        // wins over locstd. For example, "4" with locdis set stores -2 and stops
                        // GPS, while "4" with neither set calls setMode(4) and stores 4.
                        int mode = StringUtil.parseIntOr(fieldValues[6], -1);
                        if (StringUtil.isSet(fieldValues[7])) {
                            mode = -1;
                        }
                        if (StringUtil.isSet(fieldValues[8])) {
                            mode = -2;
                            GpsInput.stop();
                        } else {
                            GpsInput.setMode(mode);
                        }
                        Settings.setInt(6, mode);
                    }
                    if (!StringUtil.isEmpty(fieldValues[15])) {
                        int oldMode = Settings.getInt(16);
                        int newMode = StringUtil.parseIntOr(fieldValues[15], 0);
                        // The display cache is invalidated only when the pointer mode actually
                        // changes, so resubmitting the same value leaves it valid.
                        if (newMode != oldMode) {
                            Settings.setInt(16, newMode);
                            DisplayState.cacheValid = false;
                        }
                    }
                    if (!StringUtil.isEmpty(fieldValues[16])) {
                        Settings.setInt(17, StringUtil.parseIntOr(fieldValues[16], Settings.getInt(17)));
                    }
                    if (!StringUtil.isEmpty(fieldValues[17])) {
                        Settings.setInt(18, StringUtil.parseIntOr(fieldValues[17], Settings.getInt(18)));
                    }
                    if (!StringUtil.isEmpty(fieldValues[9])) {
                        // Unparsable allon text stores 0 rather than keeping the old value, unlike
                        // frs and cti above.
                        Settings.setInt(7, StringUtil.parseIntOr(fieldValues[9], 0));
                    }
                    // The three fr_ strings are stored whenever the field exists, including empty
                    // text.
                    if (fieldValues[11] != null) {
                        Settings.putString("fr_img", fieldValues[11]);
                    }
                    if (fieldValues[12] != null) {
                        Settings.putString("fr_audio", fieldValues[12]);
                    }
                    if (fieldValues[13] != null) {
                        Settings.putString("fr_video", fieldValues[13]);
                    }
                    resultId = ResourceHelper.settingsSavedId;
                    break;
                case 3:
                    int face = Settings.fontFace;
                    // Only the first letter counts, case-insensitively; other letters keep the
                    // current face. An empty value throws here, and the outer catch reports it as
                    // a settings error.
                    char ch = event.value.toLowerCase().charAt(0);
                    if (ch == 's') {
                        face = Font.FACE_SYSTEM;
                    } else if (ch == 'm') {
                        face = Font.FACE_MONOSPACE;
                    } else if (ch == 'p') {
                        face = Font.FACE_PROPORTIONAL;
                    }
                    Settings.setFontFace(face);
                    resultId = ResourceHelper.fontFaceSetId;
                    break;
                case 4:
                    int size = Settings.fontSize;
                    // Same rule as the font face: s, m or l pick the size, any other letter keeps
                    // it, and an empty value ends in the outer catch.
                    char sizeChar = event.value.toLowerCase().charAt(0);
                    if (sizeChar == 's') {
                        size = Font.SIZE_SMALL;
                    } else if (sizeChar == 'm') {
                        size = Font.SIZE_MEDIUM;
                    } else if (sizeChar == 'l') {
                        size = Font.SIZE_LARGE;
                    }
                    Settings.setFontSize(size);
                    resultId = ResourceHelper.fontSizeSetId;
                    break;
                case 5:
                    if (fieldValues[0] != null) {
                        // The fields go to setAudioCapture in the order 0, 4, 2, 1, 3, not in form
                        // order; unparsable numbers become 0.
                        DeviceInfo.setAudioCapture(fieldValues[0], fieldValues[4],
                                StringUtil.parseIntOr(fieldValues[2], 0),
                                StringUtil.parseIntOr(fieldValues[1], 0),
                                StringUtil.parseIntOr(fieldValues[3], 0));
                        resultId = ResourceHelper.settingsSavedId;
                    }
                    break;
                case 6:
                    // When both are present, only the image capture is applied, and the video
                    // fields are used only when the image device field is absent.
                    if (fieldValues[0] != null || fieldValues[4] != null) {
                        if (fieldValues[0] != null) {
                            DeviceInfo.setImageCapture(fieldValues[0], fieldValues[3],
                                    StringUtil.parseIntOr(fieldValues[2], 0),
                                    StringUtil.parseIntOr(fieldValues[1], 0));
                        } else if (fieldValues[4] != null) {
                            DeviceInfo.setVideoCapture(fieldValues[4], fieldValues[7],
                                    StringUtil.parseIntOr(fieldValues[6], 0),
                                    StringUtil.parseIntOr(fieldValues[5], 0),
                                    fieldValues[8]);
                        }
                        resultId = ResourceHelper.settingsSavedId;
                    }
                    break;
                case 7:
                    if (!StringUtil.isEmpty(fieldValues[0])) {
                        // An unparsable volume falls back to 50.
                        DeviceInfo.setVolume(StringUtil.parseIntOr(fieldValues[0], 50));
                        resultId = ResourceHelper.volumeSetId;
                    }
                    break;
                case 8:
                    // The server comes straight from the event value, since this type has no form
                    // fields.
                    Settings.putString("msgserver", event.value);
                    resultId = ResourceHelper.settingsSavedId;
                    break;
                case 9:
                    try {
                        String message = fieldValues[0];
                        // The event value must hold at least three '|'-separated parts; fewer
                        // throw here, and the inner catch shows the failure together with the raw
                        // value. Either way resultId stays -1, because both branches show their
                        // own message.
                        String[] parts = StringUtil.split(event.value, '|');
                        Debug.report(parts[0], parts[1], parts[2], message, null);
                        ResourceHelper.showInfo("Msg has been sent!", "Info", midlet.display.getCurrent());
                    } catch (Exception e) {
                        ResourceHelper.showError("Msg couldn't not be send! " + event.value, e, event,
                                midlet.display.getCurrent());
                    }
                    break;
                case 10:
                    // Numeric fields that fail to parse keep their current stored value, while the
                    // two checkboxes are taken as submitted.
                    Settings.setInt(8, StringUtil.parseIntOr(fieldValues[0], Settings.getInt(8)));
                    Debug.enabled = StringUtil.isSet(fieldValues[1]);
                    Settings.setInt(12, StringUtil.parseIntOr(fieldValues[3], Settings.getInt(12)));
                    // option 6 is the GPS mode that the Application form shows and saves
                    if (StringUtil.isSet(fieldValues[4])) {
                        GpsInput.setMode(-1);
                        Settings.setInt(6, -1);
                    } else {
                        GpsInput.stop();
                        Settings.setInt(6, -2);
                    }
                    Settings.setInt(13, StringUtil.parseIntOr(fieldValues[5], Settings.getInt(13)));
                    // The GPS interval text is stored as submitted, without a numeric check.
                    Settings.putString("BTGPSMINT", fieldValues[6]);
                    resultId = ResourceHelper.settingsSavedId;
                    break;
                default:
                    break;
            }
            if (resultId >= 0) {
                ResourceHelper.showInfo(ResourceHelper.loadString(resultId),
                        ResourceHelper.getCachedString(titleId), canvas);
            }
        } catch (Exception e) {
            // Any exception, including indexing a null fieldValues, is logged under a fixed tag
            // and shown as the settings error with no display passed.
            StringUtil.logException(e, "doSettingsEvent");
            ResourceHelper.showError(ResourceHelper.loadString(ResourceHelper.settingsErrorId), e, event, null);
        }
    }
}
