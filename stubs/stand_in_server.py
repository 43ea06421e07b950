#!/usr/bin/env python3
"""Stand-in for the outside servers of Ixvarel Max Windows (Python 3 standard library only).

It stands in for:
  - Google sign-in: the authorization page (GET .../o/oauth2/v2/auth redirects to the loopback
    redirect_uri with a code and the given state) and the token endpoint (POST .../token: code ->
    access_token and an unsigned id_token whose payload carries email and sub);
  - Firebase: accounts:signInWithIdp (POST .../v1/accounts:signInWithIdp) and the token refresh
    (POST .../v1/token);
  - the desktop active-period (licence) server, get_user_platform_active_period.php: it ALWAYS
    refuses, with a well-formed answer that is never active and never grants a trial;
  - the app-update server, get_desktop_app_update.php, answering from desktop_app_update.json
    beside this file;
  - the sync server's push.php and pull.php, handed to sync_server.py beside this file
    (handle_push / handle_pull).
The .php endpoints answer under any base path (the app's cashtermax.syncBaseUrl).

Usage: python3 stubs/stand_in_server.py [port]   (default 8765, serves on 127.0.0.1)
Sign-in identity: the environment variable STAND_IN_EMAIL, otherwise kasir@toko.example.
"""
import base64
import hashlib
import json
import os
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
import sync_server  # noqa: E402
DEFAULT_EMAIL = os.environ.get("STAND_IN_EMAIL", "kasir@toko.example")
CODES = {}  # authorization code -> (email, code_challenge)


def b64url(data: bytes) -> str:
    return base64.urlsafe_b64encode(data).rstrip(b"=").decode()


def b64url_decode(text: str) -> bytes:
    return base64.urlsafe_b64decode(text + "=" * (-len(text) % 4))


def unsigned_jwt(payload: dict) -> str:
    header = b64url(json.dumps({"alg": "none", "typ": "JWT"}).encode())
    return header + "." + b64url(json.dumps(payload).encode()) + ".stand-in"


def jwt_payload(token: str) -> dict:
    try:
        return json.loads(b64url_decode(token.split(".")[1]))
    except Exception:
        return {}


def local_id(email: str) -> str:
    return "uid" + hashlib.sha256(email.lower().encode()).hexdigest()[:24]


def firebase_id_token(email: str) -> str:
    uid = local_id(email)
    return unsigned_jwt({"sub": uid, "user_id": uid, "email": email})


class Handler(BaseHTTPRequestHandler):
    def send_json(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def read_body(self) -> bytes:
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def bearer_account(self):
        auth = self.headers.get("Authorization", "")
        if not auth.startswith("Bearer "):
            return None
        return jwt_payload(auth[len("Bearer "):].strip()).get("sub")

    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path.endswith("/o/oauth2/v2/auth"):
            redirect_uri = query.get("redirect_uri")
            if not redirect_uri or not query.get("client_id"):
                return self.send_json(400, {"error": "invalid_request", "error_description": "client_id and redirect_uri are required"})
            code = secrets.token_urlsafe(24)
            CODES[code] = (DEFAULT_EMAIL, query.get("code_challenge"))
            self.send_response(302)
            self.send_header("Location", redirect_uri + "?" + urlencode({"code": code, "state": query.get("state", "")}))
            self.send_header("Content-Length", "0")
            self.end_headers()
        elif url.path.endswith("get_desktop_app_update.php"):
            with open(os.path.join(HERE, "desktop_app_update.json"), encoding="utf-8") as f:
                releases = json.load(f)
            release = releases.get(query.get("platform", "windows"))
            if release is None:
                return self.send_json(404, {"success": False, "message": "Platform tidak dikenal."})
            self.send_json(200, dict(release, success=True))
        else:
            self.send_json(404, {"success": False, "message": "Tidak ditemukan."})

    def do_POST(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        raw = self.read_body()
        if url.path.endswith("/v1/accounts:signInWithIdp") or url.path.endswith("/v1/token"):
            if not query.get("key"):
                return self.send_json(400, {"error": {"code": 400, "message": "API key not valid."}})
        if url.path.endswith("/v1/accounts:signInWithIdp"):
            body = json.loads(raw or b"{}")
            id_token = parse_qs(body.get("postBody", "")).get("id_token", [""])[0]
            email = jwt_payload(id_token).get("email")
            if not email:
                return self.send_json(400, {"error": {"code": 400, "message": "INVALID_IDP_RESPONSE"}})
            self.send_json(200, {
                "localId": local_id(email), "email": email, "displayName": email.split("@")[0],
                "idToken": firebase_id_token(email), "refreshToken": "rt." + b64url(email.encode()),
                "expiresIn": "3600", "providerId": "google.com",
            })
        elif url.path.endswith("/v1/token"):
            form = {k: v[0] for k, v in parse_qs(raw.decode()).items()}
            token = form.get("refresh_token", "")
            if form.get("grant_type") != "refresh_token" or not token.startswith("rt."):
                return self.send_json(400, {"error": {"code": 400, "message": "INVALID_REFRESH_TOKEN"}})
            email = b64url_decode(token[3:]).decode()
            self.send_json(200, {"id_token": firebase_id_token(email), "refresh_token": token,
                                 "user_id": local_id(email), "expires_in": "3600", "token_type": "Bearer"})
        elif url.path.endswith("/token"):
            form = {k: v[0] for k, v in parse_qs(raw.decode()).items()}
            entry = CODES.pop(form.get("code", ""), None)
            verifier = form.get("code_verifier", "")
            if entry is None or form.get("grant_type") != "authorization_code":
                return self.send_json(400, {"error": "invalid_grant", "error_description": "Unknown or used code."})
            email, challenge = entry
            if challenge and b64url(hashlib.sha256(verifier.encode()).digest()) != challenge:
                return self.send_json(400, {"error": "invalid_grant", "error_description": "PKCE verification failed."})
            sub = "g" + hashlib.sha256(email.lower().encode()).hexdigest()[:20]
            self.send_json(200, {
                "access_token": secrets.token_urlsafe(24), "expires_in": 3599, "token_type": "Bearer",
                "scope": "openid email profile",
                "id_token": unsigned_jwt({"iss": "stand-in", "sub": sub, "email": email, "email_verified": True}),
            })
        elif url.path.endswith("get_user_platform_active_period.php"):
            if self.bearer_account() is None:
                return self.send_json(401, {"success": False, "message": "Token tidak valid."})
            # The licence stand-in always refuses: no record, never active, no trial.
            self.send_json(200, {
                "success": True, "message": "Masa aktif desktop belum tersedia untuk akun ini.",
                "has_record": False, "is_active": False, "access_status": "no_record",
                "granted_new_trial": False, "active_period": None, "purchase_source": None,
                "trial_start_at": None,
            })
        elif url.path.endswith("push.php") or url.path.endswith("pull.php"):
            account_id = self.bearer_account()
            if account_id is None:
                return self.send_json(401, {"success": False, "message": "Token tidak valid."})
            handle = sync_server.handle_push if url.path.endswith("push.php") else sync_server.handle_pull
            try:
                self.send_json(200, handle(account_id, json.loads(raw or b"{}")))
            except Exception as error:
                self.send_json(500, {"success": False, "message": "Server sync gagal: %s" % error})
        else:
            self.send_json(404, {"success": False, "message": "Tidak ditemukan."})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("stand-in server on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    server.serve_forever()
