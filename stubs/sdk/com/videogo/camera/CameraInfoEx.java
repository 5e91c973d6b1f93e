// Stand-in for the EZVIZ SDK's camera description (only named as a type by the app).
package com.videogo.camera;

public class CameraInfoEx {
}
