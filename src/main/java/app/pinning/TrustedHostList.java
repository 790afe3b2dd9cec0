/*
 * Builds a fixed list of certificate pins when constructed, each entry pairing a host pattern with
 * a base64 hash string; callers read the result through the public pins field.
 */
package app.pinning;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class TrustedHostList {
    /**
     * Holds fourteen entries in declaration order: twelve for the shop pattern and two for the
     * voice-services pattern, and one hash string is listed under both patterns.
     */
    public final List pins;

    public TrustedHostList() {
        String hostPrefix = "shop";
        // Concatenation gives "**.shophost.example", the pattern shared by the first twelve
        // entries.
        String hostWildcard = "**." + hostPrefix + "host.example";

        // Certificate pins accepted for each host pattern
        pins = CollectionsKt.listOf(new CertificatePin[]{
                new CertificatePin(hostWildcard, "4a6cPehI7OG6cuDZka5NDZ7FR8a60d3auda+sKfg4Ng="),
                new CertificatePin(hostWildcard, "RkhWTcfJAQN/YxOR12VkPo+PhmIoSfWd/JVkg44einY="),
                new CertificatePin(hostWildcard, "86fLIetopQLDNxFZ0uMI66Xpl1pFgLlHHn9v6kT0i4I="),
                new CertificatePin(hostWildcard, "IQBnNBEiFuhj+8x6X8XLgh01V9Ic5/V3IRQLNFFc7v4="),
                new CertificatePin(hostWildcard, "hETpgVvaLC0bvcGG3t0cuqiHvr4XyP2MTwCiqhgRWwU="),
                new CertificatePin(hostWildcard, "Vu4+B6PSzUSmrPZia7tPO6DJsPKYY1Uuw4xs4pcf9bk="),
                new CertificatePin(hostWildcard, "LrLVqGD+UOnCQjaFUpgBUORdtTIaWwBeJtZ2JTpAm/U="),
                new CertificatePin(hostWildcard, "S0mHTmqv2QhJEfy5vyPVERSnyMEliJzdC8RXduOjhAs="),
                new CertificatePin(hostWildcard, "v5hq7yRUY+L0KLZE4Yuah8/lWCR5ETQj2c04Erdd5LA="),
                new CertificatePin(hostWildcard, "MbrhGKaFAjJt41vKPtRFW0Ppc3D7OsvmWz1UeYPO+4Q="),
                new CertificatePin(hostWildcard, "StBNet6h9JVhiRNnUJJaqVodKayDe7uOe/7RYUQKlZc="),
                new CertificatePin(hostWildcard, "BEeqSxjEi56NsW6RgJKG3Sfv1qULqA0whOuecLqOHco="),
                new CertificatePin("**.voice-services.example", "BEeqSxjEi56NsW6RgJKG3Sfv1qULqA0whOuecLqOHco="),
                new CertificatePin("**.voice-services.example", "7jmQNb8cKhITEInR2yl38ph7p79ZrkHA01Wc6Gx9PcE=")
        });
    }
}
