var bridge = window.android;
function el(tag, cls, text) {
    var e = document.createElement(tag);
    if (cls) e.className = cls;
    if (text != null) e.textContent = text;
    return e;
}
function link(text, fn) {
    var a = el('a', null, text);
    a.href = 'javascript:void(0)';
    a.onclick = function () { fn(); return false; };
    return a;
}
function showMsg(text, retry) {
    var box = document.getElementById('article');
    box.innerHTML = '';
    document.getElementById('hot').innerHTML = '';
    var d = el('div', 'msg', text);
    if (retry) d.onclick = function () { bridge.pageReload(); };
    box.appendChild(d);
}
// o: the /suishen/topic response object, or null
function formatTopic(o) {
    if (!o) { http1001(); return; }
    if (o.err != 0) {
        if (o.err == 1) showMsg(o.msg || '该文章已被删除', false);
        else showMsg((o.msg || '加载失败') + '，点击重试', true);
        return;
    }
    var t = o.topic || {}, author = t.author || {};
    var box = document.getElementById('article');
    box.innerHTML = '';
    box.appendChild(el('h1', null, t.title));
    var meta = el('div', 'meta');
    meta.appendChild(link(author.name || '', function () {
        bridge.gotoAuthor(String(author.id), author.name);
    }));
    meta.appendChild(el('span', 'time', t.posttime));
    box.appendChild(meta);
    var content = el('div');
    content.id = 'content';
    content.innerHTML = t.contents || '';
    box.appendChild(content);
    bindImages(content);
    if ((t.type == 6 || t.type == 8) && t.link && bridge.viewFile) {
        var f = el('div', 'box');
        var size = t.filesize ? ' (' + t.filesize + ')' : '';
        f.appendChild(link('查看文件：' + (t.name || t.title) + (t.fileext ? '.' + t.fileext : '') + size,
            function () { bridge.viewFile(t.link); }));
        box.appendChild(f);
    }
    if (o.tag_id > 0 && bridge.gotoTaglist) {
        var g = el('div', 'box');
        g.appendChild(link('查看同标签文章', function () { bridge.gotoTaglist(); }));
        box.appendChild(g);
    }
}
function bindImages(content) {
    var imgs = content.getElementsByTagName('img'), urls = [];
    for (var i = 0; i < imgs.length; i++) urls.push(imgs[i].src);
    for (var j = 0; j < imgs.length; j++) {
        (function (pos) {
            imgs[pos].onclick = function () {
                if (urls.length > 1 && bridge.lookImage) bridge.lookImage(urls, pos);
                else bridge.photoBrowser(encodeURIComponent(urls[pos]));
            };
        })(j);
    }
}
// o: the /suishen/reply/hot response object, or null
function formatTopSupport(o) {
    var hot = document.getElementById('hot');
    hot.innerHTML = '';
    var list = o && o.err == 0 && o.reply ? o.reply : [];
    if (list.length > 0) {
        hot.appendChild(el('h3', null, '热门评论'));
        if (bridge.getSupportInfo)
            bridge.getSupportInfo(list[0].contents, list[0].author_name, String(list[0].cnt_support));
    }
    for (var i = 0; i < list.length; i++) hot.appendChild(replyRow(list[i]));
    if (bridge.goToReplyView) {
        var more = el('div', 'box');
        more.appendChild(link('查看全部评论', function () { bridge.goToReplyView(); }));
        hot.appendChild(more);
    }
}
function replyRow(r) {
    var row = el('div', 'reply');
    var sup = el('a', 'sup', '赞 ' + (r.cnt_support || 0));
    sup.id = 'sup_' + r.id;
    sup.setAttribute('data-n', r.cnt_support || 0);
    if (r.supported == 1) sup.className = 'sup on';
    sup.onclick = function () {
        if (sup.className == 'sup on') return;
        bridge.supportPost(String(r.id));
        supportSuccess(r.id, 0);
    };
    row.appendChild(sup);
    row.appendChild(link(r.author_name || '', function () {
        bridge.gotoAuthor(String(r.author_id), r.author_name);
    }));
    row.appendChild(el('span', 'time', ' ' + (r.posttime || '')));
    var c = el('div');
    c.innerHTML = r.contents || '';
    row.appendChild(c);
    return row;
}
function supportSuccess(postid, is_super) {
    var sup = document.getElementById('sup_' + postid);
    if (!sup || sup.className == 'sup on') return;
    var n = parseInt(sup.getAttribute('data-n'), 10) + 1;
    sup.setAttribute('data-n', n);
    sup.textContent = '赞 ' + n;
    sup.className = 'sup on';
}
function setThemeSize(size) {
    document.body.className = size;
}
function http1001() {
    showMsg('网络不给力，点击重试', true);
}
