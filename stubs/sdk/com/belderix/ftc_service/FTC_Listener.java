// Stand-in for the EasyLink FTC listener interface.
package com.belderix.ftc_service;

import java.net.Socket;

public interface FTC_Listener {
	void onFTCfinished(Socket socket, String jsonString);

	void isSmallMTU(int mtu);
}
