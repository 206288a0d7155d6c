#!/usr/bin/env python3
"""Stand-in for the publisher's content backend, which can't be had.

Serves the sample data in the folder `data/` next to this file, on 127.0.0.1:

    python3 stubs/server/content_server.py 8080

- GET and HEAD of a file under data/, with Content-Length, ETag (a hash of the content) and
  Last-Modified. A request with If-None-Match matching the ETag, or without If-None-Match and
  with an If-Modified-Since not older than the file, is answered 304.
- `X.zip` where data/ holds no such file but a folder `X/`: a zip built on request from that
  folder's content (the zip root is the folder content, with no top-level folder). Its
  Last-Modified is that of the newest file or folder in it.
- In .xml, .plist and .json files, served alone or inside a built zip, `{{BASE}}` stands for this
  server's base URL, `http://127.0.0.1:<port>/`, known only at run time.
- `/publish?path=P&file=F`: from then on P is served with the content of the file F (both under
  data/), as when the publisher puts out a new version of a file.
- Anything else is 404.

Dynamic calls go in ROUTES: a path mapped to a function that takes the request handler and
returns (status, content type, body bytes); a path ending in `/` also takes every path below it.
GET, HEAD and POST reach them; a POST to any other path is 404. The MAS service's calls:
- POST `WebPushNotification/instance/<token>/androidapp/<MAS key>`: registers a push token, 201
  with its `token_id`;
- POST `mas/registrareventos`: the MAS event sink, which logs each event line with its event id;
- GET `mas/appprefs/Android/<MAS key>`: the published surveys (data/mas/surveys.json), and
  `.../<MAS key>/<survey id>`: that survey's options (data/mas/survey_<survey id>.json); /publish
  can replace either file, or withdraw it (a file F that doesn't exist).
The account calls, checked against data/login/users.json (which /publish can replace):
- GET or POST `login/entitlements` (usr, pwd, promocode, ...): an XML plist with `code` (OK,
  OKPROMO for a promo code alone, OKALL for a user and a code, KO when refused), `msg`, the
  `output` product codes and, for an ended subscription, `action` 1; a user's login sets the
  cookie VISORSESSION; a user without a password is one of the sign-in service, known by its
  UID alone;
- GET or POST `login/logout`: ends the session;
- GET `login/register?udid=<digits>&check=<40 hex>`: the device registration, which sets the
  cookie ISAPIEPUSR;
- POST `billing/verify` (ptype, Data, Signature, originalid, storeName): `SI` when Data is a
  purchased (purchaseState 0) product that the file lists as on sale, else `NO`.

Issues: each edition folder that a dummy's `download` names holds Issue.xml and one folder per
item and resource (served as `<id>.zip`); the editions of kiosk 1 link to the files of
tpu1/20240412/north, but for the reader's sample (tpu1/20240411/reader, 11 April North: every
kind of page item, in both orientations, with placeholder images and half a second of silence
in a WAV), and each pub folder serves issuepayload_plus_android. The changed version
tpu1/20240412/north/Issue-changed.xml (new `check` on the issue and on item 1) is for update checks.
"""
import email.utils
import hashlib
import json
import io
import mimetypes
import os
import sys
import time
import urllib.parse
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
BASE_MARK = b'{{BASE}}'
ROUTES = {}
PUBLISHED = {}


def read(path, base):
    with open(path, 'rb') as f:
        content = f.read()
    if path.endswith(('.xml', '.plist', '.json')):
        content = content.replace(BASE_MARK, base.encode())
    return content


def build_zip(folder, base):
    """Returns (zip bytes, newest mtime) of the folder's content."""
    newest = os.path.getmtime(folder)
    out = io.BytesIO()
    with zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as z:
        for root, dirs, files in os.walk(folder):
            dirs.sort()
            newest = max([newest] + [os.path.getmtime(os.path.join(root, d)) for d in dirs])
            for name in sorted(files):
                path = os.path.join(root, name)
                mtime = os.path.getmtime(path)
                newest = max(newest, mtime)
                info = zipfile.ZipInfo(os.path.relpath(path, folder).replace(os.sep, '/'),
                                       max(time.localtime(mtime)[:6], (1980, 1, 1, 0, 0, 0)))
                info.compress_type = zipfile.ZIP_DEFLATED
                z.writestr(info, read(path, base))
    return out.getvalue(), newest


def find(path, base):
    """Returns (content, mtime) for a URL path, or None."""
    path = PUBLISHED.get(path.lstrip('/'), path)
    full = os.path.normpath(os.path.join(DATA, path.lstrip('/')))
    if not full.startswith(DATA + os.sep):
        return None
    if os.path.isfile(full):
        return read(full, base), os.path.getmtime(full)
    if full.endswith('.zip') and os.path.isdir(full[:-4]):
        return build_zip(full[:-4], base)
    return None


def publish(handler):
    query = urllib.parse.parse_qs(urllib.parse.urlsplit(handler.path).query)
    PUBLISHED[query['path'][0].lstrip('/')] = query['file'][0]
    return 200, 'text/plain', b'Published\n'


ROUTES['/publish'] = publish


def push_registry(handler):
    parts = urllib.parse.urlsplit(handler.path).path.split('/')
    if handler.command != 'POST' or len(parts) != 6 or parts[4] != 'androidapp':
        return 404, 'text/plain', b'Not found\n'
    token_id = hashlib.sha1(('%s/%s' % (parts[3], parts[5])).encode()).hexdigest()[:16]
    return 201, 'application/json', json.dumps({'token_id': token_id}).encode()


def mas_events(handler):
    line = handler.rfile.read(int(handler.headers.get('Content-Length', 0))).decode('utf-8')
    try:
        event_id = (int(line.split('|')[1]) >> 15) & 0xff
    except (IndexError, ValueError):
        return 400, 'text/plain', b'Not a MAS event\n'
    print('MAS event %d: %s' % (event_id, line), flush=True)
    return 200, 'text/plain', b'OK\n'


def mas_surveys(handler):
    parts = urllib.parse.urlsplit(handler.path).path.split('/')
    name = 'surveys.json' if len(parts) == 5 else 'survey_%s.json' % parts[-1]
    found = find('/mas/' + name, 'http://127.0.0.1:%d/' % handler.server.server_port) if len(parts) <= 6 else None
    if found is None:
        return 404, 'text/plain', b'Not found\n'
    return 200, 'application/json', found[0]


def form(handler):
    """The request's parameters: the query string, and a POST's form body."""
    query = urllib.parse.urlsplit(handler.path).query
    if handler.command == 'POST':
        query += '&' + handler.rfile.read(int(handler.headers.get('Content-Length', 0))).decode('utf-8')
    return {key: values[0] for key, values in urllib.parse.parse_qs(query, keep_blank_values=True).items()}


def accounts(handler):
    return json.loads(find('/login/users.json', '')[0])


def plist_string(text):
    return '<string>%s</string>' % text.replace('&', '&amp;').replace('<', '&lt;')


def entitlements(handler):
    params, data = form(handler), accounts(handler)
    user = data['users'].get(params.get('usr', ''))
    logged = user is not None and user.get('password', '') == params.get('pwd') and not user.get('ended')
    promo = data['promocodes'].get(params.get('promocode', ''))
    if params.get('promocode') not in (None, '', 'null') and promo is None:
        reply = {'code': 'KO', 'msg': 'Unknown promo code.', 'output': []}
    elif promo is not None:
        reply = {'code': 'OKALL' if logged else 'OKPROMO', 'msg': promo['msg'],
                 'output': promo['products'] + (user['products'] if logged else [])}
    elif logged:
        reply = {'code': 'OK', 'msg': user['msg'], 'output': user['products']}
    elif user is not None and user.get('ended'):
        reply = {'code': 'KO', 'msg': 'Your subscription has ended.', 'output': [], 'action': '1'}
    else:
        reply = {'code': 'KO', 'msg': 'Wrong user or password.', 'output': []}
    body = '<?xml version="1.0" encoding="UTF-8"?>\n<plist version="1.0"><dict>'
    for key in ('code', 'msg', 'action'):
        if key in reply:
            body += '<key>%s</key>%s' % (key, plist_string(reply[key]))
    body += '<key>output</key><array>%s</array>' % ''.join(plist_string(p) for p in reply['output'])
    if logged:
        body += '<key>logout</key><dict><key>session</key>%s</dict>' % plist_string(params['usr'])
    print('login %s: %s' % (params.get('usr'), reply['code']), flush=True)
    cookie = {'Set-Cookie': 'VISORSESSION=%s; Path=/' % urllib.parse.quote(params['usr'])} if logged else {}
    return 200, 'text/xml', (body + '</dict></plist>\n').encode(), cookie


def logout(handler):
    print('logout %s' % form(handler).get('session'), flush=True)
    return 200, 'text/plain', b'OK\n'


def register(handler):
    params = form(handler)
    udid, check = params.get('udid', ''), params.get('check', '')
    if not udid.isdigit() or len(check) != 40 or check.strip('0123456789ABCDEF'):
        return 400, 'text/plain', b'Bad registration\n'
    return 200, 'text/plain', b'OK\n', {'Set-Cookie': 'ISAPIEPUSR=%s; Path=/' % udid}


def verify(handler):
    params = form(handler)
    try:
        purchase = json.loads(params.get('Data', ''))
    except ValueError:
        purchase = {}
    verified = purchase.get('productId') in accounts(handler)['onsale'] and purchase.get('purchaseState') == 0
    print('verify %s: %s' % (purchase.get('productId'), verified), flush=True)
    return 200, 'text/plain', b'SI' if verified else b'NO'


ROUTES['/login/entitlements'] = entitlements
ROUTES['/login/logout'] = logout
ROUTES['/login/register'] = register
ROUTES['/billing/verify'] = verify
ROUTES['/WebPushNotification/instance/'] = push_registry
ROUTES['/mas/registrareventos'] = mas_events
ROUTES['/mas/appprefs/Android/'] = mas_surveys


def route(path):
    """The ROUTES function for a URL path, or None."""
    below = [key for key in ROUTES if key.endswith('/') and path.startswith(key)]
    return ROUTES.get(path) or (ROUTES[max(below, key=len)] if below else None)


class Handler(BaseHTTPRequestHandler):

    def do_POST(self):
        if route(urllib.parse.unquote(urllib.parse.urlsplit(self.path).path)) is None:
            return self.reply(404, True, b'Not found\n', {'Content-Type': 'text/plain'})
        self.answer(True)

    def do_GET(self):
        self.answer(True)

    def do_HEAD(self):
        self.answer(False)

    def answer(self, with_body):
        path = urllib.parse.unquote(urllib.parse.urlsplit(self.path).path)
        if route(path) is not None:
            status, content_type, body, *headers = route(path)(self)
            return self.reply(status, with_body, body, dict({'Content-Type': content_type}, **(headers or [{}])[0]))
        found = find(path, 'http://127.0.0.1:%d/' % self.server.server_port)
        if found is None:
            return self.reply(404, with_body, b'Not found\n', {'Content-Type': 'text/plain'})
        content, mtime = found
        headers = {'Content-Type': mimetypes.guess_type(path)[0] or 'application/octet-stream',
                   'ETag': '"%s"' % hashlib.sha1(content).hexdigest(),
                   'Last-Modified': email.utils.formatdate(mtime, usegmt=True)}
        if self.not_modified(headers['ETag'], int(mtime)):
            return self.reply(304, False, b'', headers)
        self.reply(200, with_body, content, headers)

    def not_modified(self, etag, mtime):
        if_none_match = self.headers.get('If-None-Match')
        if if_none_match is not None:
            tags = [t.strip() for t in if_none_match.split(',')]
            return '*' in tags or etag in tags or 'W/' + etag in tags
        since = self.headers.get('If-Modified-Since')
        try:
            return since is not None and mtime <= email.utils.parsedate_to_datetime(since).timestamp()
        except (TypeError, ValueError):
            return False

    def reply(self, status, with_body, body, headers):
        self.send_response(status)
        for name, value in headers.items():
            self.send_header(name, value)
        if status != 304:
            self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if with_body:
            self.wfile.write(body)


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
