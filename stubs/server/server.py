#!/usr/bin/env python3
"""Stand-in for the app's API server, which cannot be had.

Serves every host the app calls (mapped to this machine by stubs/server/hosts) over http on port 80
and https on port 443. State is kept in memory, loaded from data.json beside this file; every answer
is computed from that state and the request, and what the app posts is stored.
Usage: server.py CERT KEY (stubs/server/start.sh makes both and starts it).
"""
import json
import os
import random
import re
import secrets
import ssl
import struct
import sys
import threading
import time
import zlib
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PAGE = 20           # list page size
HOT = 3             # supports that make a reply hot
IMG = 'http://img.host.example'
NEVER = '0000-00-00 00:00:00'

D = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8'))
DEF_AVATAR = D['default_avatar']
TOPICS = {t['id']: t for t in D['topics']}
AUTHORS = {a['id']: a for a in D['authors']}
SPECIALS = {s['id']: s for s in D['specials']}
USERS = {u['uid']: u for u in D['users']}
REPLIES = {r['id']: r for r in D['replies']}
PICS = set(re.findall(re.escape(IMG) + r'(/[^"\\\'\s<>]+)', json.dumps(D, ensure_ascii=False)))
SUPPORTS = set()    # (reply id, 'u<uid>' or 'd<did>')
SESSIONS = {}       # token -> uid
NOTICES = []
FAVS = {}           # uid -> {(id, type): favourite}
DEVICES = {}        # imei or bd_uid -> did
FEEDBACKS = []
UPLOADS = {}        # path -> (bytes, mime)
SEQ = {'reply': max(REPLIES) + 1, 'uid': max(USERS) + 1, 'notice': 1, 'did': 5001, 'feedback': 1, 'upload': 1}
LOCK = threading.Lock()


def seq(kind):
    SEQ[kind] += 1
    return SEQ[kind] - 1


def now():
    return time.strftime('%Y-%m-%d %H:%M:%S')


def err(code, msg):
    return {'err': code, 'msg': msg}


def iv(p, key, default=0):
    try:
        return int(p.get(key) or default)
    except ValueError:
        return default


def paged(rows, p):
    n = max(iv(p, 'page', 1), 1)
    size = iv(p, 'pagesize', PAGE) or PAGE
    return rows[(n - 1) * size:n * size], len(rows) > n * size


def newest(rows):
    return sorted(rows, key=lambda t: (t['posttime'], t['id']), reverse=True)


def uid_of(p):
    """The uid of a live session; the app sends its token as "<uid>@<token>"."""
    u, _, tok = (p.get('token') or '').partition('@')
    uid = SESSIONS.get(tok)
    return uid if uid is not None and str(uid) == u else None


def viewer(p):
    uid, did = uid_of(p), p.get('did') or ''
    return (['u%d' % uid] if uid is not None else []) + (['d' + did] if did else [])


def user(uid):
    return USERS.get(uid, {'username': '游客', 'avatar': DEF_AVATAR})


def author(t):
    return AUTHORS.get(t['author'], {'id': 0, 'username': '', 'avatar': ''})


def replycnt(tid):
    return sum(1 for r in REPLIES.values() if r['topic'] == tid)


# ---- topics ----

def item(t):
    """A topic-list row."""
    a = author(t)
    row = {k: t.get(k, '') for k in ('title', 'text', 'pic', 'original_pic', 'fileext', 'filesize', 'filemimetype')}
    row.update(id=t['id'], type=t['type'], pic_width=t.get('pic_width', 0), pic_height=t.get('pic_height', 0),
               author=a['username'], avatar=a['avatar'], favcnt=t.get('favcnt', 0), replycnt=replycnt(t['id']),
               posttime=t['posttime'], day=t['posttime'][:10], hits=t.get('hits', 0),
               edittime=t.get('edittime', NEVER), tag_id=t.get('tag_id', 0))
    return row


def special_row(s):
    """A special as a home-list row (type 9)."""
    today = time.strftime('%Y-%m-%d')
    return dict(id=s['id'], type=9, title=s['title'], short_title=s['short_title'], type_name=s['type_name'],
                type_color=s['type_color'], special_type=s['type'], text=s.get('text', ''), pic=s['pic'],
                today_new=sum(1 for x in s['topics'] if TOPICS[x['id']]['posttime'][:10] == today),
                tag_id=0, author='', avatar='', favcnt=0, replycnt=0, hits=s['hits'], posttime=s['posttime'],
                day=s['posttime'][:10], edittime=NEVER)


def detail(t):
    a = author(t)
    link = 'http://api.host.example/t/%d' % t['id']
    topic = dict(id=t['id'], type=t['type'], title=t['title'], posttime=t['posttime'],
                 edittime=t.get('edittime', NEVER), replycnt=replycnt(t['id']), favcnt=t.get('favcnt', 0),
                 hits=t.get('hits', 0), isclosed='0', contents=t.get('contents', ''), text=t.get('text', ''),
                 link=link, mlink=link, author={'id': a['id'], 'name': a['username'], 'avatar': a['avatar']})
    if t['type'] == 6:
        topic.update({k: t.get(k, '') for k in ('fileext', 'filesize', 'filemimetype', 'name')},
                     downcnt=t.get('downcnt', 0), uploadtime=t['posttime'])
    return {'err': 0, 'tag_id': t.get('tag_id', 0), 'topic': topic}


def topic_list(rows, p):
    return {'err': 0, 'topics': paged([item(t) for t in newest(rows)], p)[0]}


def board(p):
    today = time.strftime('%Y-%m-%d')
    return {'err': 0, 'board': [dict(id=b['id'], name=b['name'], todaynum=sum(
        1 for t in TOPICS.values() if t['posttime'][:10] == today and b['id'] in (1, t['board'])))
        for b in D['boards']]}


def home(p):
    slides = []
    if max(iv(p, 'page', 1), 1) == 1:
        for s in D['slides']:
            src = SPECIALS[s['id']] if s['type'] == 9 else TOPICS[s['id']]
            slides.append(dict(s, title=src['title'], edittime=src.get('edittime', NEVER)))
    rows = [item(t) for t in TOPICS.values()] + [special_row(s) for s in SPECIALS.values()]
    return {'err': 0, 'slides': slides, 'topics': paged(newest(rows), p)[0]}


def topics(p):
    b = abs(iv(p, 'id') or iv(p, 'boardid'))
    return topic_list([t for t in TOPICS.values() if b in (0, 1, t['board'])], p)


def index(p):
    return topic_list(list(TOPICS.values()), p)


def topic(p):
    t = TOPICS.get(iv(p, 'id'))
    if t is None:
        return err(1, '该帖子已被删除')
    t['hits'] = t.get('hits', 0) + 1
    return detail(t)


def best_one(p):
    """next = a rank (1..10) by hits; 0 gives a random one of those."""
    rank = sorted((t for t in TOPICS.values() if t['type'] in (1, 2, 4)), key=lambda t: -t.get('hits', 0))[:10]
    n = iv(p, 'next')
    return detail(rank[n - 1] if 0 < n <= len(rank) else random.choice(rank))


def special(p):
    s = SPECIALS.get(iv(p, 'id'))
    if s is None:
        return err(1, '专题不存在')
    rows = [dict(item(TOPICS[x['id']]), tag_jiang=x['jiang'], tag_pin=x['pin'], tag_xue=x['xue']) for x in s['topics']]
    head = {k: s[k] for k in ('id', 'type', 'type_name', 'type_color', 'title', 'short_title', 'pic', 'hits', 'posttime', 'link')}
    return {'err': 0, 'special': head, 'topics': paged(rows, p)[0]}


def tag_topics(p):
    return topic_list([t for t in TOPICS.values() if t.get('tag_id') == iv(p, 'id')], p)


def find_author(p):
    a = AUTHORS.get(iv(p, 'id'))
    return a or next((x for x in AUTHORS.values() if x['username'] == p.get('authorname')), None)


def author_info(p):
    a = find_author(p)
    if a is None:
        return err(1, '作者不存在')
    mine = newest([t for t in TOPICS.values() if t['author'] == a['id']])
    info = dict(a, favcnt=sum(t.get('favcnt', 0) for t in mine), readcnt=sum(t.get('hits', 0) for t in mine))
    return {'err': 0, 'author': info, 'topiccnt': len(mine),
            'topics': [{'id': t['id'], 'type': t['type'], 'title': t['title']} for t in mine[:5]]}


def author_topics(p):
    return topic_list([t for t in TOPICS.values() if t['author'] == iv(p, 'id')], p)


def search(p):
    key = (p.get('key') or '').strip().lower()
    return topic_list([t for t in TOPICS.values() if key and key in t['title'].lower()], p)


def hottags(p):
    hits = {g['name']: sum(t.get('hits', 0) for t in TOPICS.values() if t.get('tag_id') == g['id']) for g in D['tags']}
    return {'err': 0, 'tags': sorted(hits, key=lambda n: -hits[n])}


# ---- replies, supports, notices ----

def rrow(r, keys, hot=None):
    u, par = user(r['uid']), REPLIES.get(r.get('parent'))
    return dict(id=r['id'], author_id=r['uid'], author_name=u['username'], author_avatar=u['avatar'],
                cnt_reply=sum(1 for x in REPLIES.values() if x.get('parent') == r['id']),
                cnt_support=r['cnt_support'], contents=r['contents'], posttime=r['posttime'],
                supported=int(any((r['id'], k) in SUPPORTS for k in keys)),
                super_supported=int(r['cnt_support'] >= HOT) if hot is None else hot,
                reply_contents=par['contents'] if par else '',
                reply_username=user(par['uid'])['username'] if par else '')


def hot_replies(tid):
    return sorted((r for r in REPLIES.values() if r['topic'] == tid and r['cnt_support'] >= HOT),
                  key=lambda r: (-r['cnt_support'], -r['id']))[:5]


def replies(p):
    """Newest first. pid: that reply, then its replies; mod=new: ids above maxid; mod=old: ids below
    minid; else pages (minid optional), hot replies heading page 1."""
    keys, rs = viewer(p), sorted((r for r in REPLIES.values() if r['topic'] == iv(p, 'id')), key=lambda r: -r['id'])
    pid, mod, minid, maxid = iv(p, 'pid'), p.get('mod'), iv(p, 'minid'), iv(p, 'maxid')
    if pid:
        if pid not in REPLIES:
            return err(1, '评论不存在')
        page, more = paged([r for r in rs if r.get('parent') == pid], p)
        rows = [rrow(REPLIES[pid], keys)] + [rrow(r, keys) for r in page]
        return {'err': 0, 'count': len(rows), 'next': int(more), 'reply': rows}
    if mod == 'new':
        sel = [r for r in rs if r['id'] > maxid]
        page, more = (sel[-PAGE:] if maxid else sel[:PAGE]), len(sel) > PAGE
        rows = [rrow(r, keys) for r in page]
    elif mod == 'old':
        sel = [r for r in rs if not minid or r['id'] < minid]
        page, more = sel[:PAGE], len(sel) > PAGE
        rows = [rrow(r, keys) for r in page]
    else:
        page, more = paged([r for r in rs if not minid or r['id'] < minid], p)
        first = max(iv(p, 'page', 1), 1) == 1
        rows = ([rrow(r, keys, 1) for r in hot_replies(iv(p, 'id'))] if first else []) + [rrow(r, keys, 0) for r in page]
    return {'err': 0, 'count': len(rs), 'next': int(more), 'reply': rows}


def reply_hot(p):
    return {'err': 0, 'reply': [rrow(r, viewer(p)) for r in hot_replies(iv(p, 'id'))]}


def add_notice(owner, kind, post_uid, r, me):
    n = dict(id=seq('notice'), owner=owner, type=kind, post_uid=post_uid, topic=r['topic'], postid=r['id'],
             postid_me=me['id'], posttime=now(), new_support=0, is_read=0)
    NOTICES.append(n)
    return n


def reply_create(p):
    uid = uid_of(p)
    if uid is None:
        return err(3, '请先登录')
    content = (p.get('content') or '').strip()
    if not content:
        return err(4, '评论内容不能为空')
    t = TOPICS.get(iv(p, 'id'))
    if t is None:
        return err(1, '该帖子已被删除')
    par = REPLIES.get(iv(p, 'postid', -1))
    if iv(p, 'postid', -1) > 0 and (par is None or par['topic'] != t['id']):
        return err(5, '回复的评论不存在')
    r = dict(id=seq('reply'), topic=t['id'], uid=uid, parent=par['id'] if par else 0, contents=content,
             posttime=now(), cnt_support=0)
    REPLIES[r['id']] = r
    if par and par['uid'] in USERS and par['uid'] != uid:
        add_notice(par['uid'], 2, uid, r, par)
    return {'err': 0, 'msg': '评论成功', 'postid': r['id']}


def support(p):
    r, uid, keys = REPLIES.get(iv(p, 'postid')), uid_of(p), viewer(p)
    if r is None:
        return err(1, '评论不存在')
    if not keys:
        return err(3, '请先登录')
    if any((r['id'], k) in SUPPORTS for k in keys):
        return err(2, '已经赞过')
    SUPPORTS.update((r['id'], k) for k in keys)
    r['cnt_support'] += 1
    if r['uid'] in USERS and r['uid'] != uid:
        n = next((n for n in NOTICES if n['type'] == 1 and n['postid_me'] == r['id']), None) or add_notice(r['uid'], 1, 0, r, r)
        n.update(post_uid=uid or 0, posttime=now(), is_read=0, new_support=n['new_support'] + 1)
    return {'err': 0, 'msg': '赞成功'}


def nrow(n):
    t, r, me, u = TOPICS.get(n['topic'], {}), REPLIES[n['postid']], REPLIES[n['postid_me']], user(n['post_uid'])
    return dict(id=n['id'], owner_uid=n['owner'], notice_type=n['type'], post_uid=n['post_uid'], topic_id=n['topic'],
                topic_type=t.get('type', 0), title=t.get('title', ''), postid=n['postid'], contents=r['contents'],
                posttime=n['posttime'], new_support=n['new_support'], cnt_support=me['cnt_support'],
                postid_me=me['id'], contents_me=me['contents'], posttime_me=me['posttime'], is_read=n['is_read'],
                post_username=u['username'], post_avatar=u['avatar'])


def notices(p):
    """Served notices are marked read afterwards."""
    uid = uid_of(p)
    if uid is None:
        return err(3, '请先登录')
    page = paged(sorted((n for n in NOTICES if n['owner'] == uid), key=lambda n: (n['posttime'], n['id']), reverse=True), p)[0]
    rows = [nrow(n) for n in page]
    for n in page:
        n.update(is_read=1, new_support=0)
    return {'err': 0, 'count': len(rows), 'notice': rows}


def unread_support(uid):
    return sum(n['new_support'] for n in NOTICES if n['owner'] == uid and n['type'] == 1 and not n['is_read'])


def notice_info(p):
    uid = uid_of(p)
    if uid is None:
        return err(3, '请先登录')
    return {'err': 0, 'noread': sum(1 for n in NOTICES if n['owner'] == uid and not n['is_read']),
            'support': unread_support(uid)}


# ---- accounts ----

def session(u, msg):
    tok = secrets.token_hex(8)
    SESSIONS[tok] = u['uid']
    return {'err': 0, 'msg': msg, 'uid': u['uid'], 'token': tok, 'username': u['username'],
            'avatar': u['avatar'], 'renametimes': u['renametimes']}


def login(p):
    acc = (p.get('account') or '').strip()
    u = next((u for u in USERS.values() if acc in (u['username'], u['email'])), None)
    if u is None or u['passwd'] != p.get('passwd'):
        return err(1, '用户名或密码错误')
    return session(u, '登录成功')


def register(p):
    email, name, pw = ((p.get(k) or '').strip() for k in ('email', 'username', 'passwd'))
    if not (email and name and pw):
        return err(1, '请填写完整的注册信息')
    if any(u['username'] == name for u in USERS.values()):
        return err(1, '用户名已被注册')
    if any(u['email'] == email for u in USERS.values()):
        return err(1, '邮箱已被注册')
    u = dict(uid=seq('uid'), username=name, email=email, passwd=pw, avatar=DEF_AVATAR, renametimes=0)
    USERS[u['uid']] = u
    return session(u, '注册成功')


def logout(p):
    if uid_of(p) is not None:
        del SESSIONS[p['token'].partition('@')[2]]
    return {'err': 0}


def passport_info(p):
    uid = uid_of(p)
    return err(3, '请先登录') if uid is None else {'err': 0, 'support': unread_support(uid)}


def rename(p):
    uid, name = uid_of(p), (p.get('username') or '').strip()
    if uid is None:
        return err(3, '请先登录')
    if not name:
        return err(1, '昵称不能为空')
    if USERS[uid]['renametimes'] >= 1:
        return err(1, '昵称只能修改一次')
    if any(u['username'] == name and k != uid for k, u in USERS.items()):
        return err(1, '昵称已被使用')
    USERS[uid].update(username=name, renametimes=USERS[uid]['renametimes'] + 1)
    return {'err': 0, 'msg': '修改成功'}


def avatar(p):
    uid = uid_of(p)
    if uid is None:
        return err(3, '请先登录')
    msg = BytesParser(policy=HTTP).parsebytes(b'Content-Type: ' + p['_ctype'].encode() + b'\r\n\r\n' + p['_body'])
    part = next((x for x in msg.iter_parts() if x.get_filename()), None) if msg.is_multipart() else None
    if part is None:
        return err(1, '没有收到图片')
    ext = os.path.splitext(part.get_filename())[1].lower() or '.jpg'
    path = '/avatar/%d_%d%s' % (uid, seq('upload'), ext)
    UPLOADS[path] = (part.get_payload(decode=True), part.get_content_type())
    USERS[uid]['avatar'] = IMG + path
    return {'err': 0, 'avatar': IMG + path}


# ---- favourites ----

def fav_row(f):
    t = TOPICS.get(f['id'])
    live = {'favcnt': t.get('favcnt', 0), 'replycnt': replycnt(t['id']), 'hits': t.get('hits', 0)} if t else {}
    return dict(f, **live)


def fav(op, p):
    uid = uid_of(p)
    if uid is None:
        return err(3, '请先登录')
    favs, key = FAVS.setdefault(uid, {}), (iv(p, 'id'), iv(p, 'type'))
    old, t = favs.get(key), TOPICS.get(key[0])
    if op == 'add':
        if t and (old is None or old['isdel']):
            t['favcnt'] = t.get('favcnt', 0) + 1
        favs[key] = dict(id=key[0], type=key[1], title=p.get('title') or (t and t['title']) or '',
                         author=p.get('author') or (t and author(t)['username']) or '', fileext=p.get('fileext') or '',
                         favcnt=iv(p, 'favcnt'), replycnt=iv(p, 'replycnt'), hits=iv(p, 'hits'),
                         favtime=p.get('favtime') or now(), isdel=0)
    elif op == 'del':
        if old and not old['isdel']:
            old.update(isdel=1, favtime=p.get('deltime') or now())
            if t:
                t['favcnt'] = max(t.get('favcnt', 0) - 1, 0)
    elif op == 'info':
        live = [f['favtime'] for f in favs.values() if not f['isdel']]
        return {'err': 0, 'lastfavtime': max(live, default=''), 'total': len(live)}
    else:
        return {'err': 0, 'topics': [fav_row(f) for f in sorted(favs.values(), key=lambda f: f['favtime'], reverse=True)]}
    return {'err': 0}


# ---- device and feedback ----

def device(p):
    key = p.get('imei') or p.get('bd_uid')
    if not key:
        return err(1, '缺少设备信息')
    if key not in DEVICES:
        DEVICES[key] = str(seq('did'))
    return {'err': 0, 'did': DEVICES[key]}


def feedback(p, utype='1'):
    """utype 1: the device's feedback; 2: a staff answer to it (posted to /admin/feedback/reply)."""
    did, content = p.get('did') or '', (p.get('content') or '').strip()
    if not did or not content:
        return err(1, '反馈内容不能为空')
    t = now()
    FEEDBACKS.append(dict(id=seq('feedback'), parent_id='0', platform_id='android', utype=utype, uid='', did=did,
                          content=content, time_add=t, time_reply='', day=t[:10], posttime=t))
    return {'err': 0, 'msg': '反馈成功'}


def feedback_list(p):
    """maxid: newer than it; minid: older than it; 0 = none. Newest first."""
    maxid, minid = iv(p, 'maxid'), iv(p, 'minid')
    sel = [f for f in reversed(FEEDBACKS) if f['did'] == p.get('did') and f['id'] > maxid and (not minid or f['id'] < minid)]
    rows = sel[-PAGE:] if maxid else sel[:PAGE]
    ids = [f['id'] for f in rows] or [0]
    return {'err': 0, 'maxid': max(ids), 'minid': min(ids), 'feedbacks': rows}


def faq(p):
    return D['faq'].encode('utf-8'), 'text/html; charset=utf-8'


ROUTES = {
    '/suishen/board': board, '/suishen/home': home, '/suishen/topics': topics, '/suishen/index': index,
    '/suishen/topic': topic, '/suishen/best/one': best_one, '/suishen/special': special,
    '/suishen/topics/tag': tag_topics, '/suishen/author': author_info, '/suishen/author/topics': author_topics,
    '/suishen/search': search, '/suishen/hottags': hottags,
    '/suishen/reply': replies, '/suishen/reply/hot': reply_hot, '/suishen/reply/create': reply_create,
    '/suishen/support/reply': support, '/suishen/notice': notices, '/suishen/notice/info': notice_info,
    '/suishen/passport/login': login, '/suishen/passport/register': register, '/suishen/passport/logout': logout,
    '/suishen/passport/info': passport_info, '/suishen/passport/rename': rename, '/suishen/passport/avatar': avatar,
    '/suishen/fav/add': lambda p: fav('add', p), '/suishen/fav/del': lambda p: fav('del', p),
    '/suishen/fav/info': lambda p: fav('info', p), '/suishen/fav/rsync': lambda p: fav('rsync', p),
    '/suishen/android/device': device, '/app/faq': faq,
    '/app/android/feedback': feedback, '/app/android/feedbackList': feedback_list,
    '/admin/feedback/reply': lambda p: feedback(p, '2'),
    '/suishen/android/feedback': feedback, '/suishen/android/feedbackList': feedback_list,
}


def png(w, h, rgb):
    """A solid-colour PNG."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    raw = (b'\x00' + bytes(rgb) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def picture(path):
    m = re.search(r'-(\d+)x(\d+)\.\w+$', path)
    w, h = (min(int(m.group(1)), 2000), min(int(m.group(2)), 2000)) if m else (100, 100)
    c = zlib.crc32(path.encode())
    return png(w, h, (64 + (c & 127), 64 + (c >> 8 & 127), 64 + (c >> 16 & 127))), 'image/png'


class Handler(BaseHTTPRequestHandler):
    timeout = 30

    def setup(self):
        if isinstance(self.request, ssl.SSLSocket):
            self.request.settimeout(self.timeout)
            self.request.do_handshake()
        super().setup()

    def do_GET(self):
        self.answer(b'')

    def do_POST(self):
        if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
            body = b''
            while True:
                n = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                body += self.rfile.read(n)
                self.rfile.readline()
                if n == 0:
                    break
        else:
            body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        self.answer(body)

    def answer(self, body):
        url = urlsplit(self.path)
        path = url.path.rstrip('/')
        p = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        ctype = self.headers.get('Content-Type', '')
        if body and not ctype.startswith('multipart/'):
            p.update({k: v[-1] for k, v in parse_qs(body.decode('utf-8', 'replace'), keep_blank_values=True).items()})
        p.update(_body=body, _ctype=ctype)
        with LOCK:
            if path in UPLOADS:
                res = UPLOADS[path]
            elif path in PICS:
                res = picture(path)
            elif path in ROUTES:
                try:
                    res = ROUTES[path](p)
                except Exception as e:  # a bad request should not drop the connection
                    print('error in %s: %r' % (path, e), flush=True)
                    res = err(500, '服务器错误')
            else:
                res = None
        if res is None:
            return self.send(404, json.dumps(err(404, 'not found')).encode(), 'application/json; charset=utf-8')
        if isinstance(res, dict):
            res = json.dumps(res, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8'
        self.send(200, *res)

    def send(self, code, data, ctype):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        headers = getattr(self, 'headers', None)
        print('%s %s %s' % (headers.get('Host', '-') if headers else '-', self.address_string(), fmt % args), flush=True)


def main():
    cert, key = sys.argv[1:3]
    ThreadingHTTPServer.daemon_threads = True
    plain = ThreadingHTTPServer(('127.0.0.1', 80), Handler)
    secure = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    secure.socket = ctx.wrap_socket(secure.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=secure.serve_forever, daemon=True).start()
    print('stub server: http on 80, https on 443', flush=True)
    plain.serve_forever()


if __name__ == '__main__':
    main()
