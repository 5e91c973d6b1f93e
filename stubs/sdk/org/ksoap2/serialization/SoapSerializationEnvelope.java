// Stand-in for ksoap2-android's SoapSerializationEnvelope: how the body is written, and the result read back.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	public boolean implicitTypes;

	public SoapSerializationEnvelope(int version) {
	}

	/** The first child of the reply's body element, null when it has none; a Fault is thrown. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		SoapObject body = (SoapObject) bodyIn;
		if (body == null || body.getPropertyCount() == 0) {
			return null;
		}
		return body.getProperty(0);
	}
}
