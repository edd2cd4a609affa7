// The asset sharing page's script: shows the picture being shared (assetsharing.getContextImage) and a button for
// each channel the app offers (getShareList); a button hands the share to the app (shareToChannel), with the
// catalogue's link and title (getShareInfo) and the context (page, product, extended content) from the query.
function query(name) {
  var m = new RegExp("[?&]" + name + "=([^&]*)").exec(location.search);
  return m ? decodeURIComponent(m[1]) : "";
}
function showShare() {
  var image = assetsharing.getContextImage(), info = JSON.parse(assetsharing.getShareInfo());
  document.getElementById("image").src = image;
  assetsharing.getShareList().split(",").forEach(function (channel) {
    var button = document.createElement("button");
    button.textContent = channel;
    button.onclick = function () {
      assetsharing.shareToChannel(JSON.stringify({channel: channel, sharelink: info.liveUrl, media: image,
          type: query("cntxt"), title: info.catalogueTitle, product_id: query("pId") || ""}));
    };
    document.getElementById("channels").appendChild(button);
  });
}
function setOrientation(type) { document.body.className = type; }
