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
- In .xml and .plist files, served alone or inside a built zip, `{{BASE}}` stands for this
  server's base URL, `http://127.0.0.1:<port>/`, known only at run time.
- Anything else is 404.

Dynamic calls go in ROUTES: a path mapped to a function that takes the request handler and
returns (status, content type, body bytes).
"""
import email.utils
import hashlib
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


def read(path, base):
    with open(path, 'rb') as f:
        content = f.read()
    if path.endswith(('.xml', '.plist')):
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
    full = os.path.normpath(os.path.join(DATA, path.lstrip('/')))
    if not full.startswith(DATA + os.sep):
        return None
    if os.path.isfile(full):
        return read(full, base), os.path.getmtime(full)
    if full.endswith('.zip') and os.path.isdir(full[:-4]):
        return build_zip(full[:-4], base)
    return None


class Handler(BaseHTTPRequestHandler):

    def do_GET(self):
        self.answer(True)

    def do_HEAD(self):
        self.answer(False)

    def answer(self, with_body):
        path = urllib.parse.unquote(urllib.parse.urlsplit(self.path).path)
        if path in ROUTES:
            status, content_type, body = ROUTES[path](self)
            return self.reply(status, with_body, body, {'Content-Type': content_type})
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
