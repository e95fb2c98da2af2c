/*
 * Shared vocabulary of the server certificate check. The e-mail app starts
 * com.lge.exchange.validator.ServerCertificateChecker with a SetupType and a GuiStyle among its
 * "ServerVerifier.*" extras (both travel as Serializable); the checker decides from them whether
 * to verify SSL at all, which progress message to show and which dialog theme to use.
 */
package com.lge.exchangecommon;

public final class ServerCertificateVerifier {

    private ServerCertificateVerifier() {
    }

    /**
     * Where the check was started from.
     */
    public enum SetupType {
        /** Account setup with the server found by autodiscover. */
        AUTOSETUP,
        /** Account setup with the server typed in by the user. */
        MANUALSETUP,
        /** Restore of a backed-up account. */
        BACKUPRESTORE,
        /** Preloaded setup that runs without any progress dialog. */
        READY2GO
    }

    /**
     * Look of the dialogs.
     */
    public enum GuiStyle {
        /** Setup wizard look (the checker uses its DeviceSetupWizardTheme). */
        GMSSTYLE
    }
}
