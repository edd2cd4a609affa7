// The video page's script: once the app is ready (onNativeReady) it asks the app's RPCVideoPlugin for the video
// ({source, ext, poster, subs, autoplay, loop}) and plays it; the app calls stopVideo() when the screen closes.
function onNativeReady() {
  cordova.exec(function (params) {
    var p = JSON.parse(params), video = document.getElementById("video");
    video.src = p.source + p.ext;
    video.poster = p.poster || "";
    video.loop = p.loop;
    if (p.subs) {
      var track = document.createElement("track");
      track.src = p.subs;
      track.default = true;
      video.appendChild(track);
    }
    video.onplay = function () { cordova.exec(null, null, "RPCVideoPlugin", "trackStats", ["start"]); };
    if (p.autoplay) video.play();
  }, null, "RPCVideoPlugin", "videoParams", []);
}
function stopVideo() { document.getElementById("video").pause(); }
