// Replacement for ksoap2's SoapEnvelope (no registry serves ksoap2): SOAP 1.1, and the bodies going
// out and coming in.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyOut;
    public Object bodyIn;

    /**
     * Ignores the version, unlike ksoap2.
     */
    public SoapEnvelope(int version) {
    }
}
