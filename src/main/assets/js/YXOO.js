// Read by the feeds' link card (WebViewParseTask) in the linked page: its description, title and first picture.
window.YXOO = {
    util: {
        getDesc: function () {
            var meta = document.querySelector('meta[name="description"]');
            return meta ? meta.getAttribute('content') || '' : '';
        },
        getTitle: function () {
            return document.title || '';
        },
        getImgSrc: function () {
            var img = document.querySelector('img[src]');
            return img ? img.src : '';
        }
    }
};
