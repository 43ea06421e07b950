#!/usr/bin/env python3
"""Stand-in for the shop's sync server: `push.php` and `pull.php` (Cashtermax sync, protocol 3).

A small working replacement (Python 3 standard library only). It keeps, per account, the latest
event of every (table, uid): {operation, updated_at, data, source, device_id}. A pushed event is
accepted only when newer than the stored one; pulls serve a bootstrap snapshot in pages (since 0,
bootstrap protocol 3) and then the events newer than the client's cursor.

Served by stubs/stand_in_server.py, which routes POST push.php / pull.php to
handle_push(account_id, body) / handle_pull(account_id, body), the account being the "sub" claim
of the Bearer token. The state lives in memory.
"""
import threading
import time

MAX_PUSH_EVENTS = 100
DEFAULT_PULL_LIMIT = 200
MAX_PULL_LIMIT = 1000
BOOTSTRAP_PROTOCOL_VERSION = 3
OPERATIONS = ("UPSERT", "DELETE")
# The order the client applies tables in (JvmItemSyncRepository.tableSyncPriority).
TABLE_PRIORITY = {
    "trn_pay": 10,
    "trn_buy_pay": 12,
    "mst_item": 15,
    "trn_sell": 20,
    "trn_buy": 22,
    "mst_customer": 40,
    "mst_item_multi_price": 50,
    "mst_wholesale_price": 50,
}

_lock = threading.Lock()
# account_id -> {"table\tuid": {table_name, uid, operation, updated_at, data, source, device_id}}
_accounts = {}


def _now_ms():
    return int(time.time() * 1000)


def _priority(table_name):
    return TABLE_PRIORITY.get(table_name, 100)


def _valid_event(event):
    if not isinstance(event, dict):
        return None
    table_name, uid = event.get("table_name"), event.get("uid")
    operation = str(event.get("operation") or "").strip().upper()
    updated_at, data = event.get("updated_at"), event.get("data")
    if not isinstance(table_name, str) or not table_name.strip():
        return None
    if not isinstance(uid, str) or not uid.strip() or operation not in OPERATIONS:
        return None
    if isinstance(updated_at, bool) or not isinstance(updated_at, int) or updated_at <= 0:
        return None
    if operation == "UPSERT":
        # The client reads flat primitives only.
        if not isinstance(data, dict) or any(isinstance(v, (dict, list)) for v in data.values()):
            return None
    return {
        "table_name": table_name.strip(),
        "uid": uid.strip(),
        "operation": operation,
        "updated_at": updated_at,
        "data": data if operation == "UPSERT" else None,
        "source": event.get("source"),
    }


def handle_push(account_id: str, body: dict) -> dict:
    events = body.get("events") if isinstance(body, dict) else None
    if not isinstance(events, list):
        return {"success": False, "message": "Format push tidak valid: events wajib berupa daftar."}
    if len(events) > MAX_PUSH_EVENTS:
        return {"success": False, "message": f"Maksimal {MAX_PUSH_EVENTS} event per push."}
    counts = {"accepted": 0, "skipped_invalid": 0, "skipped_conflict": 0, "skipped_duplicate_delete": 0}
    with _lock:
        rows = _accounts.setdefault(account_id, {})
        for raw in events:
            event = _valid_event(raw)
            if event is None:
                counts["skipped_invalid"] += 1
                continue
            key = event["table_name"] + "\t" + event["uid"]
            stored = rows.get(key)
            if stored is not None and event["operation"] == "DELETE" and stored["operation"] == "DELETE":
                counts["skipped_duplicate_delete"] += 1
            elif stored is not None and event["updated_at"] <= stored["updated_at"]:
                counts["skipped_conflict"] += 1
            else:
                event["device_id"] = body.get("device_id")
                rows[key] = event
                counts["accepted"] += 1
    return {
        "success": True,
        "message": "OK",
        "processed": len(events),
        "consumed": len(events),
        **counts,
        "server_time": _now_ms(),
    }


def _to_client(row):
    event = {
        "table_name": row["table_name"],
        "uid": row["uid"],
        "operation": row["operation"],
        "updated_at": row["updated_at"],
        "source": row.get("source"),
    }
    if row["operation"] == "UPSERT":
        event["data"] = row["data"]
    return event


def _int(value, default=0):
    try:
        return int(value) if value is not None else default
    except (TypeError, ValueError):
        return default


def _bootstrap_key(row):
    return (_priority(row["table_name"]), row["table_name"], row["updated_at"], row["uid"])


def handle_pull(account_id: str, body: dict) -> dict:
    body = body if isinstance(body, dict) else {}
    since = _int(body.get("since_updated_at"))
    limit = min(max(_int(body.get("limit"), DEFAULT_PULL_LIMIT), 1), MAX_PULL_LIMIT)
    with _lock:
        rows = list(_accounts.get(account_id, {}).values())
    newest = max((row["updated_at"] for row in rows), default=0)
    if since <= 0 and _int(body.get("bootstrap_protocol_version")) >= BOOTSTRAP_PROTOCOL_VERSION and newest > 0:
        return _bootstrap_page(rows, body, limit, newest)

    # Incremental: rows newer than since, by time; a page never ends inside one timestamp.
    newer = sorted(
        (row for row in rows if row["updated_at"] > since),
        key=lambda row: (row["updated_at"], _priority(row["table_name"]), row["table_name"], row["uid"]),
    )
    page = newer[:limit]
    if page:
        last_time = page[-1]["updated_at"]
        page += [row for row in newer[limit:] if row["updated_at"] == last_time]
    return {
        "success": True,
        "message": "OK",
        # Never past the last event sent, so the client's cursor cannot skip unsent events.
        "server_time": page[-1]["updated_at"] if page else since,
        "events": [_to_client(row) for row in page],
        "bootstrap_active": False,
        "bootstrap_done": False,
    }


def _bootstrap_page(rows, body, limit, newest):
    # The snapshot holds live rows only; what changes after resume comes with the incremental pulls.
    resume = _int(body.get("bootstrap_resume_since_updated_at")) or newest
    snapshot = sorted((row for row in rows if row["operation"] == "UPSERT"), key=_bootstrap_key)
    cursor_table = body.get("bootstrap_cursor_table_name")
    cursor_uid = body.get("bootstrap_cursor_uid")
    if cursor_table and cursor_uid:
        cursor = (_priority(cursor_table), cursor_table, _int(body.get("bootstrap_cursor_updated_at")), cursor_uid)
        snapshot = [row for row in snapshot if _bootstrap_key(row) > cursor]
    page = snapshot[:limit]
    done = len(snapshot) <= limit
    reply = {
        "success": True,
        "message": "OK",
        "server_time": resume,
        "events": [_to_client(row) for row in page],
        "bootstrap_active": not done,
        "bootstrap_done": done,
        "bootstrap_resume_since_updated_at": resume,
    }
    if not done:
        last = page[-1]
        reply.update({
            "bootstrap_cursor_updated_at": last["updated_at"],
            "bootstrap_cursor_table_name": last["table_name"],
            "bootstrap_cursor_uid": last["uid"],
        })
    return reply

