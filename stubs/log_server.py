#!/usr/bin/env python3
"""Stand-in for hitlog's log server: takes the POSTed form field `content`, a JSON array of logs,
prints each log and answers {"errno":0}; a missing or malformed `content` gets errno 1.
Usage: python3 stubs/log_server.py [port]  (default 8080, on 127.0.0.1)"""
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        try:
            logs = json.loads(parse_qs(body)['content'][0])
            if not isinstance(logs, list):
                raise ValueError('content is not a JSON array')
            for log in logs:
                print(log, flush=True)
            reply = {'errno': 0}
        except (KeyError, ValueError) as e:
            reply = {'errno': 1, 'error': str(e)}
        data = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


HTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler).serve_forever()
