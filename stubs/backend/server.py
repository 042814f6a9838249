#!/usr/bin/env python3
# Stand-in for the app's picture backend (the *.example hosts named in the code: category list,
# picture lists, top/newcomer rankings, counters, PLUS apps and values, ratings, uploads and the
# picture files). It runs as an HTTP proxy: the JVM under test points http.proxyHost/https.proxyHost
# at it, plain http arrives in absolute form, https arrives as CONNECT and is answered with TLS
# using a certificate made at start for the code's host names.
#
#   python3 stubs/backend/server.py [--port N] [--data DIR] [--record DIR] [--cert-dir DIR]
#
# Prints "PORT <n>" as its first stdout line. Writes the certificate to <cert-dir>/backend.pem.
# Every request goes to <record>/requests.log ("METHOD URL" per line); counters, ratings and
# uploads also go to <record>/record.jsonl, uploaded images to <record>/uploads/.
# Answers are computed from <data>/data.json and the files in <data>/images/.

import argparse
import base64
import datetime
import json
import os
import ssl
import subprocess
import sys
import tempfile
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HOSTS = [
    "api.example", "api.plus-backend.example", "mirror.plus-backend.example", "app-server.example",
    "content.example", "counter.example", "images.example", "newcomer.example",
    "picserver.example", "profile-pictures.example", "server.example", "uploads.example",
    "apps.example", "apps-studio.example", "publisher.example",
    "*.example", "*.plus-backend.example",
]
VARIANTS = ("max300", "max480", "nobrand")
DEFAULT_COUNT = 50
TYPES = {".png": "image/png", ".jpg": "image/jpeg", ".jpeg": "image/jpeg", ".gif": "image/gif"}


class Backend:
    def __init__(self, data_dir, record_dir):
        with open(os.path.join(data_dir, "data.json"), encoding="utf-8") as f:
            self.data = json.load(f)
        self.images = os.path.join(data_dir, "images")
        self.record_dir = record_dir
        os.makedirs(os.path.join(record_dir, "uploads"), exist_ok=True)
        self.lock = threading.Lock()
        self.counters = {}
        self.uploads = 0

    # --- recording ---------------------------------------------------------------------------
    def log_request(self, method, url):
        with self.lock, open(os.path.join(self.record_dir, "requests.log"), "a", encoding="utf-8") as f:
            f.write(method + " " + url + "\n")

    def record(self, event):
        with open(os.path.join(self.record_dir, "record.jsonl"), "a", encoding="utf-8") as f:
            f.write(json.dumps(event, ensure_ascii=False) + "\n")

    # --- data --------------------------------------------------------------------------------
    @staticmethod
    def lang(q):
        return "DE" if q.get("countryCode", [""])[0].upper() == "DE" else "EN"

    @staticmethod
    def name(cat, lang):
        n = cat["Name"]
        return n.get(lang, n.get("EN")) if isinstance(n, dict) else n

    def categories(self, q):
        lang = self.lang(q)
        cats = list(self.data["categories"])
        cats.sort(key=lambda c: c["Sort"] if q.get("sort", [""])[0] == "1" else c["ID"])
        return [{"ID": c["ID"], "Name": self.name(c, lang), "Imagepath": c["Imagepath"],
                 "Sort": c["Sort"], "Color": c["Color"]} for c in cats]

    def picture(self, p, lang):
        names = {c["ID"]: self.name(c, lang) for c in self.data["categories"]}
        picture = {"ImageID": p["ImageID"], "Filename": p["Filename"],
                   "Imagepath": p.get("Imagepath", self.data["Imagepath"]),
                   "Categories": [names[i] for i in p["Categories"]], "Source": p["Source"],
                   "Timestamp": p.get("Timestamp"), "vip": "1" if p.get("vip") else "0",
                   "newcomerscore": p["newcomerscore"], "topscore": p["topscore"],
                   "NSFW": 1 if p.get("NSFW") else 0}
        # A picture whose record lacks its timestamp is sent without one.
        return {k: v for k, v in picture.items() if v is not None}

    def images_answer(self, pics, q):
        lang = self.lang(q)
        return {"images": {str(p["ImageID"]): self.picture(p, lang) for p in pics}}

    def ranked(self, q, key):
        now = datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")
        pics = [p for p in self.data["pictures"] if p.get("Timestamp", "") <= now]
        pics.sort(key=key, reverse=True)
        try:
            limit = int(q.get("limit", [DEFAULT_COUNT])[0])
        except ValueError:
            limit = DEFAULT_COUNT
        return self.images_answer(pics[:limit], q)

    def count(self, kind, q):
        pid = q.get("id", [""])[0]
        with self.lock:
            n = self.counters[(kind, pid)] = self.counters.get((kind, pid), 0) + 1
            self.record({"event": "counter", "kind": kind, "id": pid, "count": n})
        return str(n)

    def rating(self, q):
        text = q.get("text", [""])[0].strip()
        answer = "1" if text else "-1"
        with self.lock:
            self.record({"event": "rating", "text": text, "rating": q.get("rating", [""])[0],
                         "answer": answer})
        return answer

    def upload(self, url, form):
        field = lambda k: form.get(k, [""])[0]
        raw = base64.b64decode(field("image"))
        with self.lock:
            self.uploads += 1
            n = self.uploads
            name = None
            if raw:
                ext = ".png" if raw[:4] == b"\x89PNG" else ".jpg"
                name = "uploads/upload-%d%s" % (n, ext)
                with open(os.path.join(self.record_dir, name), "wb") as f:
                    f.write(raw)
            self.record({"event": "upload", "url": url, "source": field("source"),
                         "categoryId": field("categoryId"), "sourceIsLink": field("sourceIsLink"),
                         "file": name, "bytes": len(raw)})
        return "Danke! Upload Nr. %d erhalten (%d Bytes)." % (n, len(raw))

    def file(self, parts):
        if not parts:
            return None
        name = os.path.basename(parts[-1])
        variant = parts[-2] if len(parts) > 1 and parts[-2] in VARIANTS else None
        for path in ([os.path.join(self.images, variant, name)] if variant else []) + [os.path.join(self.images, name)]:
            if name and os.path.isfile(path):
                return path
        return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    tunnel_host = None

    def log_message(self, fmt, *args):
        pass

    def target(self):
        if self.tunnel_host:
            return "https://" + self.tunnel_host + self.path
        if self.path.startswith("/"):
            return "http://" + self.headers.get("Host", "") + self.path
        return self.path

    def answer(self, status, body, ctype="text/plain; charset=utf-8"):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Connection", "close")
        self.end_headers()
        self.wfile.write(body)
        self.close_connection = True

    def json(self, obj):
        self.answer(200, json.dumps(obj, ensure_ascii=False), "application/json; charset=utf-8")

    def do_CONNECT(self):
        self.send_response(200, "Connection established")
        self.end_headers()
        self.wfile.flush()
        tls = self.server.tls.wrap_socket(self.connection, server_side=True)
        self.connection = tls
        self.rfile = tls.makefile("rb")
        self.wfile = Writer(tls)
        self.tunnel_host = self.path.split(":")[0]
        self.close_connection = False

    def do_GET(self):
        self.route("GET", b"")

    def do_POST(self):
        length = int(self.headers.get("Content-Length", "0") or 0)
        self.route("POST", self.rfile.read(length))

    def route(self, method, body):
        url = self.target()
        b = self.server.backend
        b.log_request(method, url)
        parts = [p for p in urlsplit(url).path.split("/") if p]
        q = parse_qs(urlsplit(url).query, keep_blank_values=True)
        last = parts[-1] if parts else ""
        if last == "getCategories.php":
            return self.json(b.categories(q))
        if last == "getImages.php":
            return self.json(b.images_answer(b.data["pictures"], q))
        if last == "getTop50.php":
            return self.json(b.ranked(q, lambda p: p["topscore"]))
        if last == "getNewcomer.php":
            return self.json(b.ranked(q, lambda p: p.get("Timestamp", "")))
        if last in ("updateDownloadCounter.php", "updateFavoritesCounter.php", "updateSharesCounter.php"):
            return self.answer(200, b.count(last[len("update"):-len("Counter.php")], q))
        if last == "getPlusapps.php":
            return self.json(b.data["plusapps"])
        if last == "getValues.php":
            return self.json(b.data["values"])
        if last == "insertRating.php":
            return self.answer(200, b.rating(q))
        if last == "image_upload.php" and method == "POST":
            try:
                return self.answer(200, b.upload(url, parse_qs(body.decode("utf-8"), keep_blank_values=True)))
            except ValueError:
                return self.answer(400, "Bild fehlerhaft")
        path = b.file(parts) if method == "GET" else None
        if path:
            with open(path, "rb") as f:
                return self.answer(200, f.read(), TYPES.get(os.path.splitext(path)[1].lower(), "application/octet-stream"))
        self.answer(404, "not found")

    def finish(self):
        super().finish()
        if self.tunnel_host:
            self.connection.close()


class Writer:
    def __init__(self, sock):
        self.sock = sock

    def write(self, data):
        self.sock.sendall(data)
        return len(data)

    def flush(self):
        pass

    def close(self):
        pass


def make_cert(cert_dir):
    os.makedirs(cert_dir, exist_ok=True)
    cert, key = os.path.join(cert_dir, "backend.pem"), os.path.join(cert_dir, "backend.key")
    subprocess.run(["openssl", "req", "-x509", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:prime256v1",
                    "-nodes", "-keyout", key, "-out", cert, "-days", "30", "-subj", "/CN=backend stand-in",
                    "-addext", "subjectAltName=" + ",".join("DNS:" + h for h in HOSTS)],
                   check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    return cert, key


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=0)
    ap.add_argument("--data", default=os.path.join(here, "data"))
    ap.add_argument("--record")
    ap.add_argument("--cert-dir")
    a = ap.parse_args()
    record = a.record or tempfile.mkdtemp(prefix="backend-record-")
    cert, key = make_cert(a.cert_dir or tempfile.mkdtemp(prefix="backend-cert-"))
    server = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    server.daemon_threads = True
    server.backend = Backend(a.data, record)
    server.tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    server.tls.load_cert_chain(cert, key)
    print("PORT %d" % server.server_address[1], flush=True)
    print("CERT %s\nRECORD %s" % (cert, record), file=sys.stderr, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
