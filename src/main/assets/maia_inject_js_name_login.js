javascript:(function () {
    // The login bridge for pages: each call navigates to the bridge's login host.
    var maia = window.__maia__ = window.__maia__ || {};
    function call(path, callback) {
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = 'longfor://login' + path + (callback ? '?callback=' + encodeURIComponent(callback) : '');
        document.documentElement.appendChild(frame);
        setTimeout(function () { frame.parentNode.removeChild(frame); }, 0);
    }
    maia.login = {
        getToken: function (callback) { call('/getToken', callback); },
        openLogin: function (callback) { call('/openLogin', callback); },
        logout: function (callback) { call('/logout', callback); }
    };
})();
