package com.ec.rpc.controller.mapoverlay;

public class BalloonItemizedOverlay {
}
