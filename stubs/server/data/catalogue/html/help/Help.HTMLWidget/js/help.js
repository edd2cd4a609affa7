// The help page's script: once the app is ready (onNativeReady) it shows the help title in the app's language
// (rpcWebView.getTranslation) and hides the app's loading view.
function onNativeReady() {
  document.getElementById("help").textContent = JSON.parse(rpcWebView.getTranslation(["TEXT_HELP_INFO"])).TEXT_HELP_INFO;
  rpcWebView.enableLoading("false");
}
function setOrientation(type) { document.body.className = type; }
