#!/usr/bin/env python3
# Stand-in for the app's own backend server, which can't be had: a small working replacement that
# serves every endpoint of app/network/ServerApi.kt (plus the agreement pages, story audio, the
# update download and uploaded files) on loopback. State lives in memory, seeded from seed.json
# beside this file; a restart starts from the seed again. SMS codes are written to the log, one
# line each ("SMS to <phone>: <code>"), as an SMS gateway would send them. Endpoints under /test/
# are for tests only; the app never calls them.
#
#   python3 stubs/server/backend.py [--port 8321] [--seed stubs/server/seed.json]

import argparse, array, base64, hashlib, hmac, io, json, logging, math, mimetypes, os, re, secrets
import struct, sys, threading, time, uuid, wave, zipfile, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, unquote_plus, urlsplit

OK = 200001                       # the only code the app treats as success
E_PARAM, E_LOGIN, E_SIGN, E_NOT_FOUND, E_STATE = 400001, 401001, 403001, 404001, 409001
PER_PAGE = 10
SMS_TTL, CHOICE_TTL, UPLOAD_TTL = 300, 600, 3600   # seconds

log = logging.getLogger("backend")


class ApiError(Exception):
    def __init__(self, message, code=E_PARAM):
        super().__init__(message)
        self.code, self.message = code, message


def fail(message, code=E_PARAM):
    raise ApiError(message, code)


def ok(data=None, message="成功"):
    return {"code": OK, "message": message, "data": data}


class Raw:
    """A non-JSON answer: status, content type and body."""
    def __init__(self, body=b"", ctype="application/octet-stream", status=200):
        self.body, self.ctype, self.status = body, ctype, status


def now_str(t=None):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(t))


def page_of(items, page, per_page=""):
    try:
        page, per_page = max(int(page or 1), 1), min(max(int(per_page or PER_PAGE), 1), 50)
    except ValueError:
        fail("页码错误")
    return {"current_page": page, "per_page": per_page, "total": len(items),
            "items": items[(page - 1) * per_page: page * per_page]}


# ---------------------------------------------------------------- state

class State:
    def __init__(self, seed):
        self.lock = threading.Lock()
        self.seed = seed
        self.users = {u["id"]: dict(u) for u in seed["users"]}
        self.messages = [dict(m) for m in seed["messages"] if m.get("user_id")]
        self.notices = [m for m in seed["messages"] if not m.get("user_id")]
        self.works = [dict(w) for w in seed["works"]]
        self.bonus = [dict(b) for b in seed["bonus"]]
        self.feedback = [dict(f) for f in seed["feedback"]]
        self.releases, self.reports, self.orders, self.files = [], [], {}, {}
        self.tokens, self.sms, self.choices = {}, {}, {}
        ids = [x["id"] for x in seed["users"] + seed["messages"] + seed["works"] + seed["bonus"]
               + seed["feedback"]]
        self.last_id = max(ids + [1000])
        for u in self.users.values():
            self.deliver_notices(u)

    def next_id(self):
        self.last_id += 1
        return self.last_id

    def deliver_notices(self, user):
        for n in self.notices:
            self.messages.append(dict(n, id=self.next_id(), user_id=user["id"], is_read=0))

    def new_user(self, **fields):
        uid = self.next_id()
        user = {"id": uid, "phone": "", "nickname": "用户%d" % uid, "avatar": "", "sex": 0,
                "ali_account": "", "vip_expired_at": "", "created_at": now_str()}
        user.update({k: v for k, v in fields.items() if v})
        self.users[uid] = user
        self.deliver_notices(user)
        log.info("new user %d %s", uid, {k: v for k, v in fields.items() if v})
        return user

    def find_users(self, **match):
        return [u for u in self.users.values() if not u.get("deactivated")
                and all(u.get(k) == v for k, v in match.items())]

    def issue_token(self, user):
        token = secrets.token_hex(16)
        self.tokens[token] = user["id"]
        return token

    def user_info(self, u):
        bonus = [b for b in self.bonus if b["user_id"] == u["id"]]
        vip = bool(u.get("vip_expired_at")) and u["vip_expired_at"] > now_str()
        return {"id": u["id"], "nickname": u["nickname"], "avatar": u.get("avatar", ""),
                "phone": u.get("phone", ""), "sex": u.get("sex", 0),
                "ali_account": u.get("ali_account", ""),
                "works_num": sum(1 for w in self.works if w["user_id"] == u["id"]),
                "bonus": money(sum(float(b["price"]) for b in bonus)),
                "message_num": self.msg_counts(u)["total"],
                "is_vip": vip, "vip_expired_at": u.get("vip_expired_at", "")}

    def msg_counts(self, user):
        unread = [m for m in self.messages if m["user_id"] == user["id"] and not m["is_read"]]
        person = sum(1 for m in unread if m["type"] == 1)
        return {"person_num": person, "notice_num": len(unread) - person, "total": len(unread)}


def money(x):
    return "%.2f" % x


S = None   # the State, set in main()


# ---------------------------------------------------------------- routing

ROUTES = []


def route(method, pattern, login=False):
    def wrap(fn):
        ROUTES.append((method, re.compile(pattern + "$"), fn, login))
        return fn
    return wrap


class Request:
    def __init__(self, handler, method, query, body):
        self.h = handler
        self.form = {k: v[-1] for k, v in query.items()}
        self.parts = {}
        ctype = handler.headers.get("Content-Type", "")
        if method == "POST" and ctype.startswith("application/x-www-form-urlencoded"):
            self.form.update({k: v[-1] for k, v in
                              parse_qs(body.decode("utf-8"), keep_blank_values=True).items()})
        elif method == "POST" and ctype.startswith("multipart/form-data"):
            boundary = b"--" + re.search(r'boundary="?([^";]+)', ctype).group(1).encode()
            for chunk in body.split(boundary)[1:-1]:     # CRLF, headers, CRLF CRLF, data, CRLF
                head, _, data = chunk[2:-2].partition(b"\r\n\r\n")
                head = head.decode("utf-8")
                name, filename = re.search(r'\bname="([^"]*)"', head), re.search(r'filename="([^"]*)"', head)
                if filename:
                    self.parts[name.group(1)] = (unquote_plus(filename.group(1)), data)
                else:
                    self.form[name.group(1)] = data.decode("utf-8")
        self.user = None

    def get(self, name, required_msg=None):
        value = (self.form.get(name) or "").strip()
        if not value and required_msg:
            fail(required_msg)
        return value

    def bearer(self):
        auth = self.h.headers.get("Authorization", "")
        return auth[7:].strip() if auth.startswith("Bearer ") else ""


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "backend-stand-in/1"

    def do_GET(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")

    def dispatch(self, method):
        url = urlsplit(self.path)
        path = url.path.rstrip("/") or "/"
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        for m, rx, fn, login in ROUTES:
            match = rx.match(path)
            if m == method and match:
                break
        else:
            return self.reply(Raw(b'{"code":404001,"message":"not found"}', "application/json", 404))
        try:
            req = Request(self, method, parse_qs(url.query, keep_blank_values=True), body)
            with S.lock:
                if login:
                    uid = S.tokens.get(req.bearer())
                    if uid is None or S.users[uid].get("deactivated"):
                        fail("请先登录", E_LOGIN)
                    req.user = S.users[uid]
                result = fn(req, *[unquote(g) for g in match.groups()])
                if not isinstance(result, Raw):     # a copy made under the lock
                    result = absolute(result, "http://" + (self.headers.get("Host") or "127.0.0.1"))
        except ApiError as e:
            result = {"code": e.code, "message": e.message, "data": None}
        except Exception:
            log.exception("%s %s failed", method, path)
            result = Raw(b'{"code":500001,"message":"server error"}', "application/json", 500)
        self.reply(result)

    def reply(self, result):
        headers = {}
        if isinstance(result, Raw):
            status, ctype, body = result.status, result.ctype, result.body
            rng = re.fullmatch(r"bytes=(\d+)-(\d*)", self.headers.get("Range", "").strip())
            if status == 200 and rng:           # downloads resume with "Range: bytes=N-"
                start, end = int(rng[1]), min(int(rng[2] or len(body) - 1), len(body) - 1)
                if start > end:
                    status, headers["Content-Range"], body = 416, "bytes */%d" % len(body), b""
                else:
                    status, headers["Content-Range"] = 206, "bytes %d-%d/%d" % (start, end, len(body))
                    body = body[start:end + 1]
            log.info("%s %s -> %d", self.command, self.path, status)
        else:
            log.info("%s %s -> %s %s", self.command, self.path, result["code"], result["message"])
            status, ctype = 200, "application/json; charset=utf-8"
            body = json.dumps(result, ensure_ascii=False).encode()
        self.send_response(status)
        if status != 204:
            headers.update({"Content-Type": ctype, "Content-Length": str(len(body)),
                            "Accept-Ranges": "bytes"})
        for k, v in headers.items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):     # requests are logged by reply()
        pass


OWN_PATHS = ("/media/", "/files/", "/agreement/", "/person-list", "/download/")


def absolute(obj, base):
    """Paths this server serves (seed data keeps them relative) become URLs on the address asked."""
    if isinstance(obj, str):
        return base + obj if obj.startswith(OWN_PATHS) else obj
    if isinstance(obj, list):
        return [absolute(x, base) for x in obj]
    if isinstance(obj, dict):
        return {k: absolute(v, base) for k, v in obj.items()}
    return obj


# ---------------------------------------------------------------- auth

def sign(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()


@route("POST", "/api/token")
def get_token(req):
    app = S.seed["app"]
    datetime_, given = req.get("datetime"), req.get("sign")
    if not datetime_.isdigit() or not given:
        fail("缺少签名参数", E_SIGN)
    expected = sign(app["key"] + app["sign_version"] + app["secret"] + "android" + datetime_ + "test")
    if not hmac.compare_digest(expected, given):
        fail("签名错误", E_SIGN)
    return ok(None, "签名正确")


def need_phone(req):
    phone = req.get("phone", "请输入手机号码")
    if not re.fullmatch(r"1\d{10}", phone):
        fail("手机号码格式错误")
    return phone


def use_sms_code(phone, kind, code):
    sent = S.sms.get((phone, kind))
    if not code:
        fail("请输入验证码")
    if not sent or sent["expires"] < time.time() or sent["code"] != code:
        fail("验证码错误或已过期")
    del S.sms[(phone, kind)]


@route("POST", "/api/sms/send")
def send_sms(req):
    phone, kind = need_phone(req), req.get("type").upper()
    if kind not in ("LOGIN", "BIND"):
        fail("验证码类型错误")
    code = "%06d" % secrets.randbelow(10 ** 6)
    S.sms[(phone, kind)] = {"code": code, "expires": time.time() + SMS_TTL}
    log.info("SMS to %s: %s (%s)", phone, code, kind)
    return ok(None, "验证码已发送")


def login_reply(user):
    return ok([dict(S.user_info(user), token=S.issue_token(user), choice_user_code="")], "登录成功")


@route("POST", "/api/login")
def login(req):
    kind = req.get("type")
    if kind == "1":
        phone = need_phone(req)
        use_sms_code(phone, "LOGIN", req.get("sms_code"))
        users = S.find_users(phone=phone) or [S.new_user(phone=phone)]
        if len(users) > 1:          # several accounts on this phone: the user picks one
            code = secrets.token_hex(8)
            S.choices[code] = {"user_ids": [u["id"] for u in users], "expires": time.time() + CHOICE_TTL}
            accounts = [dict(S.user_info(u), token="", choice_user_code=code) for u in users]
            return ok(accounts, "请选择账号")
        return login_reply(users[0])
    if kind == "2":
        req.get("code", "微信授权失败")
        open_id = req.get("open_id", "微信授权失败")
        users = S.find_users(wechat_open_id=open_id)
        return login_reply(users[0] if users else S.new_user(wechat_open_id=open_id, nickname="微信用户"))
    if kind == "3":
        qq_id = req.get("qq_id", "QQ授权失败")
        users = S.find_users(qq_id=qq_id)
        return login_reply(users[0] if users else S.new_user(
            qq_id=qq_id, nickname=req.get("nick_name") or "QQ用户", avatar=req.get("head_img")))
    fail("不支持的登录方式")


@route("POST", "/api/login/choice")
def login_choice(req):
    code, uid = req.get("choice_user_code", "请选择账号"), req.get("user_id", "请选择账号")
    choice = S.choices.get(code)
    if not choice or choice["expires"] < time.time() or not uid.isdigit() \
            or int(uid) not in choice["user_ids"] or S.users[int(uid)].get("deactivated"):
        fail("选择已失效，请重新登录")
    del S.choices[code]
    return login_reply(S.users[int(uid)])


@route("POST", "/api/user/bind-phone", login=True)
def bind_phone(req):
    phone = need_phone(req)
    use_sms_code(phone, "BIND", req.get("sms_code"))
    req.user["phone"] = phone
    return ok(S.user_info(req.user), "绑定成功")


@route("POST", "/api/user/deactivate", login=True)
def deactivate(req):
    req.user["deactivated"] = True
    for token in [t for t, uid in S.tokens.items() if uid == req.user["id"]]:
        del S.tokens[token]
    log.info("user %d deactivated", req.user["id"])
    return ok(None, "注销成功")


@route("POST", "/api/user/device-token", login=True)
def device_token(req):
    req.user["device_token"] = req.get("device_token", "设备标识为空")
    return ok(None, "绑定成功")


# ---------------------------------------------------------------- user

@route("GET", "/api/user/info", login=True)
def user_info(req):
    return ok(S.user_info(req.user))


@route("POST", "/api/user/info", login=True)
def set_user_info(req):
    changes = {}
    if "nickname" in req.form:
        nickname = req.get("nickname", "昵称不能为空")
        if len(nickname) > 24:
            fail("昵称过长")
        changes["nickname"] = nickname
    if "sex" in req.form:
        if req.get("sex") not in ("1", "2"):
            fail("性别错误")
        changes["sex"] = int(req.get("sex"))
    if "ali_account" in req.form:
        changes["ali_account"] = req.get("ali_account", "账户不能为空")
    if not changes:
        fail("没有要修改的内容")
    req.user.update(changes)
    return ok(S.user_info(req.user), "设置成功")


# ---------------------------------------------------------------- messages

def msg_type(req):
    kind = req.get("type")
    if kind not in ("1", "2"):
        fail("消息类型错误")
    return int(kind)


@route("POST", "/api/messages", login=True)
def messages(req):
    kind = msg_type(req)
    mine = sorted((m for m in S.messages if m["user_id"] == req.user["id"] and m["type"] == kind),
                  key=lambda m: (m["created_at"], m["id"]), reverse=True)
    counts = S.msg_counts(req.user)
    return ok(dict(page_of(mine, req.get("page"), req.get("perpage")),
                   person_num=counts["person_num"], notice_num=counts["notice_num"]))


@route("POST", "/api/messages/read", login=True)
def message_read(req):
    kind, mid = msg_type(req), req.get("id")
    for m in S.messages:
        if str(m["id"]) == mid and m["user_id"] == req.user["id"] and m["type"] == kind:
            m["is_read"] = 1
            return ok(S.msg_counts(req.user), "已读")
    fail("消息不存在", E_NOT_FOUND)


@route("POST", "/api/messages/read-all", login=True)
def message_read_all(req):
    for m in S.messages:
        if m["user_id"] == req.user["id"]:
            m["is_read"] = 1
    return ok(S.msg_counts(req.user), "已全部标为已读")


@route("GET", "/api/messages/num", login=True)
def message_num(req):
    counts = S.msg_counts(req.user)
    return ok(counts, "未读消息%d条" % counts["total"])


# ---------------------------------------------------------------- content

@route("GET", "/api/story")
def story(req):
    return ok({"items": S.seed["stories"]})


@route("GET", "/api/config")
def config(req):
    return ok(S.seed["config"])


@route("GET", "/api/ad")
def ad(req):
    return ok(S.seed["ad"])


@route("GET", "/api/privacy-menu")
def privacy_menu(req):
    return ok(S.seed["privacy_menu"])


def version_tuple(v):
    return tuple(int(x) for x in re.findall(r"\d+", v or "0"))


@route("POST", "/api/update")
def update_info(req):
    latest = S.seed["update"]
    if version_tuple(latest["version"]) > version_tuple(req.get("version", "缺少版本号")):
        return ok(dict(latest, status=1, url="/download/app-%s.apk" % latest["version"]))
    return ok({"status": 0, "version": latest["version"], "message": "已是最新版本"})


def teen_minutes(user):
    """Minutes the user spent in the app today (teen mode); a new day starts from 0."""
    today = time.strftime("%Y-%m-%d")
    if user.get("teen_date") != today:
        user["teen_date"], user["teen_minutes"] = today, 0.0
    return user["teen_minutes"]


@route("GET", "/api/teen/use-time", login=True)
def teen_use_time(req):
    return ok({"time": int(teen_minutes(req.user))})


@route("POST", "/api/teen/use-time", login=True)
def teen_record(req):
    try:
        added = float(req.get("time", "缺少使用时长"))
    except ValueError:
        fail("使用时长错误")
    req.user["teen_minutes"] = teen_minutes(req.user) + max(added, 0.0)
    return ok({"time": int(req.user["teen_minutes"])})


@route("POST", "/api/teen/verify", login=True)
def teen_verify(req):
    password = req.get("password", "请输入密码")
    if not req.user.get("teen_password"):
        fail("尚未设置青少年模式密码")
    if req.user["teen_password"] != password:
        fail("密码错误")
    return ok(None, "验证成功")


@route("POST", "/api/teen/password", login=True)
def teen_password(req):
    password = req.get("password", "请输入密码")
    if not password.isdigit():
        fail("密码只能是数字")
    req.user["teen_password"] = password
    return ok(None, "密码设置成功")


@route("POST", "/api/remind", login=True)
def remind(req):
    setting = req.user.setdefault("remind", {"is_open": 1, "time": "09:00"})
    if req.form:                    # no fields: only a query
        is_open, at = req.get("is_open"), req.get("time")
        if is_open not in ("0", "1") or not re.fullmatch(r"([01]\d|2[0-3]):[0-5]\d", at):
            fail("提醒设置错误")
        setting.update(is_open=int(is_open), time=at)
    return ok(dict(setting, content=S.seed["remind_content"]))


# ---------------------------------------------------------------- works and earnings

def work_out(w):
    return dict(w, status_text=S.seed["work_status"][str(w["status"])])


@route("GET", "/api/works", login=True)
def my_works(req):
    mine = sorted((w for w in S.works if w["user_id"] == req.user["id"]),
                  key=lambda w: (w["created_at"], w["id"]), reverse=True)
    data = page_of(mine, req.get("page"))
    data["items"] = [work_out(w) for w in data["items"]]
    return ok(data)


@route("POST", "/api/works/delete", login=True)
def delete_work(req):
    for w in S.works:
        if str(w["id"]) == req.get("id") and w["user_id"] == req.user["id"]:
            if w["status"] == 1:
                fail("已通过语音不能删除", E_STATE)
            S.works.remove(w)
            return ok(None, "删除成功")
    fail("作品不存在", E_NOT_FOUND)


@route("GET", "/api/bonus", login=True)
def bonus(req):
    mine = sorted((b for b in S.bonus if b["user_id"] == req.user["id"]),
                  key=lambda b: b["id"], reverse=True)
    data = page_of(mine, req.get("page"))
    data["total_bonus"] = money(sum(float(b["price"]) for b in mine))
    data["unpaid_bonus"] = money(sum(float(b["price"]) for b in mine if not b["payed_time"]))
    return ok(data)


@route("GET", "/api/collect")
def collect(req):
    return ok({"items": S.seed["collect"]})


@route("POST", "/api/works", login=True)
def submit_voice(req):
    url, list_id = req.get("url", "请先上传录音"), req.get("list_id", "请选择征集主题")
    if not (urlsplit(url).path.startswith("/files/") and unquote(urlsplit(url).path[7:]) in S.files):
        fail("录音文件不存在，请重新上传", E_NOT_FOUND)
    topic = next((c for c in S.seed["collect"] if str(c["id"]) == list_id), None)
    if topic is None:
        fail("征集主题不存在", E_NOT_FOUND)
    try:
        duration = round(float(req.get("duration", "缺少录音时长")))
    except ValueError:
        fail("录音时长错误")
    if duration <= 0:
        fail("录音时间太短")
    work = {"id": S.next_id(), "user_id": req.user["id"], "list_id": topic["id"], "title": topic["title"],
            "url": url, "duration": duration, "status": 0, "price": topic["price"], "created_at": now_str()}
    S.works.append(work)
    return ok(work_out(work), "提交成功，请等待审核")


@route("POST", "/api/release", login=True)
def release(req):
    item = {"id": S.next_id(), "user_id": req.user["id"], "content": req.get("content", "请输入内容"),
            "created_at": now_str()}
    for key in ("alley_id", "alley_pic", "alley_video", "alley_audio", "media_duration"):
        if key in req.form:
            item[key] = req.form[key]
    S.releases.append(item)
    return ok(item, "发布成功")


@route("POST", "/api/report", login=True)
def report(req):
    item = {"id": S.next_id(), "user_id": req.user["id"], "target_id": req.get("id", "缺少举报对象"),
            "report_type": req.get("report_type", "请选择举报类型"),
            "type": req.get("type", "缺少举报对象类型"),
            "content": req.get("content"), "created_at": now_str()}
    S.reports.append(item)
    log.info("report %d by user %d: %s", item["id"], req.user["id"], item)
    return ok(None, "举报成功")


# ---------------------------------------------------------------- feedback and files

@route("POST", "/api/feedback", login=True)
def add_feedback(req):
    kind, content = req.get("type"), req.get("content", "请输入内容")
    if kind not in ("1", "2"):
        fail("反馈类型错误")
    files = []
    if req.get("files"):
        try:
            files = json.loads(req.form["files"])
            assert isinstance(files, list) and all(isinstance(x, str) for x in files)
        except (ValueError, AssertionError):
            fail("附件格式错误")
    item = {"id": S.next_id(), "user_id": req.user["id"], "type": int(kind), "content": content,
            "files": files, "log_file": req.get("log_file"), "voice_id": req.get("voice_id"),
            "reply": "", "reply_files": [], "created_at": now_str()}
    S.feedback.append(item)
    return ok(item, "举报成功" if item["voice_id"] or kind == "2" else "反馈成功")


@route("POST", "/api/feedback/list", login=True)
def feedback_list(req):
    kind = req.get("type")
    mine = sorted((f for f in S.feedback if f["user_id"] == req.user["id"] and str(f["type"]) == kind),
                  key=lambda f: (f["created_at"], f["id"]), reverse=True)
    return ok(page_of(mine, req.get("page")))


def storage_sign(policy):
    secret = S.seed["storage"]["secret_access_key"].encode()
    return base64.b64encode(hmac.new(secret, policy.encode(), hashlib.sha1).digest()).decode()


@route("POST", "/api/upload/token", login=True)
def upload_token(req):
    kind, limit = req.get("type"), req.get("limit")
    if not kind or not limit.isdigit() or not 1 <= int(limit) <= 9:
        why = "缺少文件类型" if not kind else "文件数量错误"
        return {"code": E_PARAM, "message": why, "status": why, "data": []}   # status: shown by the app
    limit = int(limit)
    # type is a MIME type ("image/png") or a file name ("audio.aac")
    ctype = kind if "/" in kind else (mimetypes.guess_type(kind)[0] or "application/octet-stream")
    ext = os.path.splitext(kind)[1] if "/" not in kind else (mimetypes.guess_extension(kind) or "")
    store = S.seed["storage"]
    entries = []
    for _ in range(limit):
        key = "uploads/%d/%s%s" % (req.user["id"], uuid.uuid4().hex, ext)
        policy = base64.b64encode(json.dumps({
            "expiration": time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime(time.time() + UPLOAD_TTL)),
            "conditions": [{"bucket": store["bucket"]}, {"key": key}, {"x-obs-acl": "public-read"},
                           {"content-type": ctype}]}).encode()).decode()
        entries.append({"key": key, "x-obs-acl": "public-read", "contentType": ctype, "policy": policy,
                        "accessKeyId": store["access_key_id"], "signature": storage_sign(policy),
                        "region": store["region"], "url": "/files/" + key})
    return dict(ok(entries), status="ok")


@route("POST", "/upload")
def upload(req):
    def refuse(why):
        log.info("upload refused: %s", why)
        return Raw(json.dumps({"code": 403, "message": why}).encode(), "application/json", 403)
    f = req.form
    policy = f.get("policy", "")
    if f.get("accessKeyId") != S.seed["storage"]["access_key_id"] or not hmac.compare_digest(
            storage_sign(policy), f.get("signature", "")):
        return refuse("signature does not match")
    try:
        doc = json.loads(base64.b64decode(policy))
        cond = {k: v for c in doc["conditions"] for k, v in c.items()}
    except (ValueError, KeyError, TypeError):
        return refuse("bad policy")
    if doc["expiration"] < time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime()):
        return refuse("policy expired")
    for field in ("key", "x-obs-acl", "content-type"):
        if f.get(field) != cond.get(field):
            return refuse("%s does not match the policy" % field)
    if "file" not in req.parts:
        return refuse("no file")
    name, data = req.parts["file"]
    S.files[f["key"]] = (f["content-type"], data)
    log.info("stored %s (%s, %d bytes, from %s)", f["key"], f["content-type"], len(data), name)
    return Raw(status=204)


@route("GET", "/files/(.+)")
def get_file(req, key):
    if key not in S.files:
        return Raw(b"not found", "text/plain", 404)
    ctype, data = S.files[key]
    return Raw(data, ctype)


# ---------------------------------------------------------------- purchases (a billing stand-in)

@route("POST", "/api/pay/packages")
def packages(req):
    return ok(S.seed["packages"])


@route("POST", "/api/pay/config")
def pay_config(req):
    return ok(S.seed["pay_config"])


@route("POST", "/api/pay/order", login=True)
def create_order(req):
    pay_type, pid = req.get("pay_type"), req.get("product_id", "请选择套餐")
    if pay_type not in ("1", "2"):
        fail("不支持的支付方式")
    pkg = next((p for p in S.seed["packages"] if str(p["id"]) == pid), None)
    if pkg is None:
        fail("套餐不存在", E_NOT_FOUND)
    merchant = S.seed["merchant"]
    no = time.strftime("%Y%m%d%H%M%S") + "%06d" % S.next_id()
    receipt = {"appid": "", "partnerid": "", "prepayid": "", "noncestr": "", "timestamp": 0,
               "package": "", "sign": "", "alipay": ""}
    if pay_type == "1":             # the fields the WeChat SDK's PayReq takes
        receipt.update(appid=merchant["wechat_app_id"], partnerid=merchant["wechat_partner_id"],
                       prepayid="wx" + secrets.token_hex(14), noncestr=secrets.token_hex(16),
                       timestamp=int(time.time()), package="Sign=WXPay")
        signed = "&".join("%s=%s" % (k, receipt[k]) for k in
                          ("appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"))
        signed += "&key=" + merchant["wechat_key"]
        receipt["sign"] = hashlib.md5(signed.encode()).hexdigest().upper()
    else:                           # the order string the Alipay SDK's payV2 takes
        biz = json.dumps({"out_trade_no": no, "total_amount": pkg["price"], "subject": pkg["name"],
                          "product_code": "QUICK_MSECURITY_PAY"}, ensure_ascii=False)
        params = [("app_id", merchant["alipay_app_id"]), ("biz_content", biz), ("charset", "utf-8"),
                  ("method", "alipay.trade.app.pay"), ("sign_type", "HMAC-SHA256"),
                  ("timestamp", now_str()), ("version", "1.0")]
        text = "&".join("%s=%s" % kv for kv in params)
        mac = hmac.new(merchant["alipay_key"].encode(), text.encode(), hashlib.sha256).digest()
        receipt["alipay"] = "&".join("%s=%s" % (k, quote(v, safe="")) for k, v in params) \
            + "&sign=" + quote(base64.b64encode(mac).decode(), safe="")
    order = {"out_trade_no": no, "user_id": req.user["id"], "product_id": pkg["id"], "pay_type": pay_type,
             "amount": pkg["price"], "pay_status": 0, "created_at": now_str(), "receipt": receipt}
    S.orders[no] = order
    log.info("order %s created: user %d, package %s, pay_type %s", no, req.user["id"], pkg["id"], pay_type)
    return ok({"out_trade_no": no, "amount": pkg["price"], "receipt": receipt}, "下单成功")


@route("POST", "/api/pay/status", login=True)
def pay_status(req):
    order = S.orders.get(req.get("out_trade_no", "缺少订单号"))
    if order is None or order["user_id"] != req.user["id"]:
        fail("订单不存在", E_NOT_FOUND)
    return ok({"out_trade_no": order["out_trade_no"], "pay_status": order["pay_status"],
               "vip_expired_at": req.user.get("vip_expired_at", "")})


# ---------------------------------------------------------------- pages and media

PAGE = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
        "content=\"width=device-width\"><title>%s</title></head><body><h1>%s</h1>%s</body></html>")


def esc(s):
    return str(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")


@route("GET", r"/agreement/(\d+)")
def agreement(req, n):
    doc = S.seed["agreements"].get(n)
    if doc is None:
        return Raw(b"not found", "text/plain", 404)
    body = "".join("<p>%s</p>" % esc(p) for p in doc["paragraphs"])
    return Raw((PAGE % (esc(doc["title"]), esc(doc["title"]), body)).encode(), "text/html; charset=utf-8")


@route("GET", "/person-list")
def person_list(req):
    # The in-app web page adds the login token as "code": then the user's own values are listed.
    uid = S.tokens.get(req.get("code"))
    user = S.users.get(uid) if uid else None
    rows = "".join("<tr><td>%s</td><td>%s</td><td>%s</td></tr>" % (
        esc(i["name"]), esc(i["purpose"]), esc(user.get(i["field"]) or "未收集") if user else "")
        for i in S.seed["person_list"])
    table = "<table border=\"1\"><tr><th>信息</th><th>用途</th><th>%s</th></tr>%s</table>" % (
        "您的信息" if user else "", rows)
    title = "个人信息收集清单"
    return Raw((PAGE % (title, title, table)).encode(), "text/html; charset=utf-8")


@route("GET", r"/media/tone/(\d+)/(\d+)\.wav")
def tone(req, hz, seconds):
    rate, hz, seconds = 8000, min(int(hz), 4000), min(int(seconds), 30)
    samples = array.array("h", (int(6000 * math.sin(2 * math.pi * hz * i / rate))
                                for i in range(rate * seconds)))
    buf = io.BytesIO()
    with wave.open(buf, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        w.writeframes(samples.tobytes())
    return Raw(buf.getvalue(), "audio/wav")


@route("GET", r"/media/color/([0-9a-fA-F]{6})\.png")
def color_png(req, rgb):
    size, pixel = 64, bytes.fromhex(rgb)
    raw = (b"\x00" + pixel * size) * size

    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))
    png = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
           + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))
    return Raw(png, "image/png")


@route("GET", r"/download/app-([0-9.]+)\.apk")
def download(req, version):
    if version != S.seed["update"]["version"]:
        return Raw(b"not found", "text/plain", 404)
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        # a fixed timestamp keeps the bytes the same on every request, so downloads can resume
        z.writestr(zipfile.ZipInfo("README.txt", (2024, 1, 1, 0, 0, 0)),
                   "Update package %s from the backend stand-in.\n" % version)
    return Raw(buf.getvalue(), "application/vnd.android.package-archive")


# ---------------------------------------------------------------- test-only endpoints

@route("POST", r"/test/reset")
def test_reset(req):
    """Back to the seed, so that each test starts from the same state."""
    global S
    S = State(S.seed)
    log.info("state reset to the seed")
    return ok(None)


@route("POST", r"/test/orders/(\w+)/paid")
def test_order_paid(req, no):
    """What the payment provider's notification would do: mark the order paid, extend the VIP."""
    order = S.orders.get(no)
    if order is None:
        fail("订单不存在", E_NOT_FOUND)
    if not order["pay_status"]:
        order["pay_status"], order["paid_at"] = 1, now_str()
        user = S.users[order["user_id"]]
        days = next(p["days"] for p in S.seed["packages"] if p["id"] == order["product_id"])
        start = max(time.time(), time.mktime(time.strptime(user["vip_expired_at"], "%Y-%m-%d %H:%M:%S"))
                    if user.get("vip_expired_at") else 0)
        user["vip_expired_at"] = now_str(start + days * 86400)
        log.info("order %s paid: user %d VIP until %s", no, user["id"], user["vip_expired_at"])
    return ok({"out_trade_no": no, "pay_status": 1}, "已支付")


# ---------------------------------------------------------------- main

def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="Stand-in for the app's backend server.")
    ap.add_argument("--port", type=int, default=8321)
    ap.add_argument("--seed", default=os.path.join(here, "seed.json"))
    args = ap.parse_args()
    logging.basicConfig(stream=sys.stdout, level=logging.INFO, format="%(asctime)s %(message)s")
    global S
    with open(args.seed, encoding="utf-8") as f:
        S = State(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    log.info("backend stand-in listening on http://127.0.0.1:%d (seed %s)", args.port, args.seed)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
