// Stand-in for the app's servers on this machine: learning-platform.example (discover, login,
// Google token, avatars), classroom.example (classrooms, moment results), portfolio.example
// (sheets and their images), app.example (smiles, socket.io at /api/socket.io) on https :443,
// and the connectivity probe www.msftncsi.com/ncsi.txt on http :80. One process, routed by the
// Host header and path, answering what shared/SERVER.md lists from data.json and from what the
// app sends (kept in memory). Paths under /stub/ are for tests only.
// Env: STUB_CERT, STUB_KEY (PEM files), STUB_DATA (default ./data.json), STUB_READY (file
// written once both ports listen). Started by start.sh.
'use strict';
const fs = require('fs');
const path = require('path');
const http = require('http');
const https = require('https');
const crypto = require('crypto');
const zlib = require('zlib');
const Busboy = require('busboy');
const { Server } = require('socket.io');

const DATA = process.env.STUB_DATA || path.join(__dirname, 'data.json');
const PORTFOLIO = 'portfolio.example', APP = 'app.example';

let data, sessions, sheets, images, smiles, moments, files, commit, shown, offline;

// Back to the state of the data file: no sessions, no uploads, no moments.
function reset() {
    data = JSON.parse(fs.readFileSync(DATA, 'utf8'));
    sessions = new Map();            // session id -> user name
    sheets = new Map();              // sheet guid -> sheet (scan/drawing/highlight hold image guids)
    images = new Map();              // portfolio image guid -> image
    smiles = new Map();              // smile image guid -> image
    moments = new Map();             // moment guid -> {guid, session, data, result}
    files = new Map();               // "host/path" -> {type, data}
    commit = Math.max(0, ...data.classrooms.map(c => c.commit));
    shown = [];
    offline = false;
    for (const u of data.users) files.set('learning-platform.example/i2c/avatars/' + u.avatar, png(u.avatar));
    for (const c of data.classrooms) for (const s of c.students) files.set('classroom.example/files/' + s.avatar, png(s.avatar));
}

// An 8x8 PNG of one colour taken from the name.
function png(name) {
    const [r, g, b] = crypto.createHash('md5').update(name).digest();
    const row = Buffer.from([0, ...Array(8).fill([r, g, b]).flat()]);
    const chunk = (type, body) => {
        const out = Buffer.alloc(body.length + 12);
        out.writeUInt32BE(body.length, 0);
        out.write(type, 4, 'latin1');
        body.copy(out, 8);
        out.writeUInt32BE(zlib.crc32(out.subarray(4, 8 + body.length)), 8 + body.length);
        return out;
    };
    const ihdr = Buffer.from([0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0]);
    return {
        type: 'image/png',
        data: Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', ihdr),
            chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(8).fill(row)))), chunk('IEND', Buffer.alloc(0))])
    };
}

// Local time as "yyyy-MM-dd HH:mm:ss", the form the app parses.
function now() {
    const d = new Date(), p = n => String(n).padStart(2, '0');
    return `${d.getFullYear()}-${p(d.getMonth() + 1)}-${p(d.getDate())} ${p(d.getHours())}:${p(d.getMinutes())}:${p(d.getSeconds())}`;
}

function login(user) {
    const session = crypto.randomBytes(16).toString('hex');
    sessions.set(session, user.username);
    return { status: 'success', data: { user: { session_id: session, username: user.username, avatar: user.avatar } } };
}

// Stores an uploaded file part as image `guid` of the store, served back at https://<host>/files/.
function saveImage(q, store, guid) {
    const f = q.files.file;
    if (!f || !guid) return null;
    const name = guid + (path.extname(f.filename || '') || (f.type === 'image/png' ? '.png' : '.jpg'));
    files.set(`${q.host}/files/${name}`, { type: f.type, data: f.data });
    const t = now();
    const image = store.get(guid) || { guid, status: 'created', classroom_guid: q.body.classroom_guid || '', image_type: q.body.image_type, created_at: t };
    Object.assign(image, { commit: ++commit, filename: name, mime_type: f.type, modified_at: t, url: `https://${q.host}/files/${name}` });
    store.set(guid, image);
    return image;
}

function touchSheet(guid) {
    const sheet = sheets.get(guid);
    if (sheet) Object.assign(sheet, { commit: ++commit, modified_at: now() });
}

function sheetJson(s) {
    const image = g => (images.get(g) && images.get(g).status !== 'deleted') ? images.get(g) : null;
    return { ...s, scan: image(s.scan), drawing: image(s.drawing), highlight: image(s.highlight) };
}

const fail = (code, message) => [code, { status: 'error', message }];
const since = (list, q) => list.filter(x => x.commit > (parseInt(q.query.fromCommit, 10) || 0)).sort((a, b) => a.commit - b.commit);
const store = q => q.host === APP ? smiles : images;

// [hosts ('*' = any), method, path, handler, open (no session needed)]
const routes = [
    ['learning-platform.example', 'GET', /^\/discover-i2c\.php$/, () =>
        ({ status: 'success', data: { url: 'https://learning-platform.example/i2c/' } }), true],
    ['learning-platform.example', 'POST', /^\/i2c\/api\/login$/, q => {
        const user = data.users.find(u => u.username === q.body.username);
        if (!user || user.password_md5 !== String(q.body.password || '').toLowerCase()) return fail(200, 'wrong user or password');
        return login(user);
    }, true],
    ['learning-platform.example', 'GET', /^\/i2c\/google_oauth2\/validate_token$/, q => {
        const token = data.google_tokens[q.query.id_token];
        if (!token) return fail(200, 'invalid token');
        const user = data.users.find(u => u.username === token.user);
        return user ? login(user) : { status: 'success', data: { email: token.email } };
    }, true],
    ['learning-platform.example', 'GET', /^\/i2c\/avatars\/[^/]+$/, q => files.get(q.host + q.path) || fail(404, 'no such avatar')],
    ['classroom.example', 'GET', /^\/api\/classrooms$/, q => ({
        status: 'success', data: {
            classrooms: since(data.classrooms, q).map(c => ({
                ...c, students: c.students.map(s => ({ ...s, avatar: 'https://classroom.example/files/' + s.avatar }))
            }))
        }
    })],
    ['classroom.example', 'DELETE', /^\/api\/croqueta\/([^/]+)$/, q => {
        const moment = moments.get(q.params[0]);
        if (!moment) return fail(404, 'no such moment');
        try { moment.result = JSON.parse(q.body.payload); } catch (e) { return fail(400, 'payload is not JSON'); }
        return { status: 'success' };
    }],
    [PORTFOLIO, 'GET', /^\/api\/sheets$/, q => ({ status: 'success', data: { sheets: since([...sheets.values()], q).map(sheetJson) } })],
    [APP, 'GET', /^\/api\/images\/smiles$/, q => ({ status: 'success', data: { images: since([...smiles.values()], q) } })],
    [[PORTFOLIO, APP], 'POST', /^\/api\/images$/, q => {
        const b = q.body, type = b.image_type;
        if (q.host === PORTFOLIO ? !['scan', 'drawing', 'highlight'].includes(type) || !b.sheet_guid : type !== 'smiles') return fail(400, 'bad image_type');
        const image = saveImage(q, store(q), b.guid);
        if (!image) return fail(400, 'guid and file are needed');
        if (q.host === PORTFOLIO) {
            const t = now(), sheet = sheets.get(b.sheet_guid) ||
                { guid: b.sheet_guid, status: 'created', created_at: t, scan: null, drawing: null, highlight: null };
            if (type === 'scan' || !sheets.has(b.sheet_guid)) {
                Object.assign(sheet, { album: b.sheet_album || '', students_guid: (b.students_guid || '').split(',').filter(Boolean) });
            }
            sheet[type] = image.guid;
            image.sheet_guid = sheet.guid;
            sheets.set(sheet.guid, sheet);
            touchSheet(sheet.guid);
        }
        return { status: 'success', data: { image } };
    }],
    [PORTFOLIO, 'PUT', /^\/api\/images\/([^/]+)$/, q => {
        if (!images.has(q.params[0])) return fail(404, 'no such image');
        const image = saveImage(q, images, q.params[0]);
        if (!image) return fail(400, 'file is needed');
        touchSheet(image.sheet_guid);
        return { status: 'success', data: { image } };
    }],
    [PORTFOLIO, 'DELETE', /^\/api\/sheets\/([^/]+)$/, q => {
        if (!sheets.has(q.params[0])) return fail(404, 'no such sheet');
        sheets.get(q.params[0]).status = 'deleted';
        touchSheet(q.params[0]);
        return { status: 'success' };
    }],
    [[PORTFOLIO, APP], 'DELETE', /^\/api\/images\/([^/]+)$/, q => {
        const image = store(q).get(q.params[0]);
        if (!image) return fail(404, 'no such image');
        Object.assign(image, { status: 'deleted', commit: ++commit, modified_at: now() });
        touchSheet(image.sheet_guid);
        return { status: 'success' };
    }],
    [[PORTFOLIO, APP], 'POST', /^\/api\/images\/([^/]+)\/show$/, q => {
        if (!store(q).has(q.params[0])) return fail(404, 'no such image');
        shown.push(q.params[0]);
        return { status: 'success' };
    }],
    ['www.msftncsi.com', 'GET', /^\/ncsi\.txt$/, () => offline ? [503, 'offline'] : 'Microsoft NCSI', true],
    // Test-only routes, on any host.
    ['*', 'POST', /^\/stub\/croqueta-start$/, q => {
        const b = q.body;
        if (!sessions.has(b.session)) return fail(401, 'unknown session');
        const moment = { guid: crypto.randomUUID(), session: b.session, data: { type: b.type, classroom_guid: b.classroom_guid, word: b.word }, result: null };
        moments.set(moment.guid, moment);
        io.to(b.session).emit('croqueta-start', { guid: moment.guid, data: moment.data });
        return { guid: moment.guid, sockets: (io.sockets.adapter.rooms.get(b.session) || new Set()).size };
    }, true],
    ['*', 'GET', /^\/stub\/croqueta\/([^/]+)$/, q => moments.get(q.params[0]) || fail(404, 'no such moment'), true],
    ['*', 'GET', /^\/stub\/shown$/, () => shown, true],
    ['*', 'POST', /^\/stub\/offline$/, q => { offline = [true, 'true'].includes(q.body.offline); return { offline }; }, true],
];

// Form, multipart (fields and files) or JSON body.
function readBody(req) {
    return new Promise((resolve, reject) => {
        const fields = {}, found = {};
        if (/multipart|urlencoded/.test(req.headers['content-type'] || '')) {
            const bb = Busboy({ headers: req.headers });
            bb.on('field', (k, v) => { fields[k] = v; });
            bb.on('file', (k, stream, info) => {
                const parts = [];
                stream.on('data', d => parts.push(d));
                stream.on('end', () => { found[k] = { filename: info.filename, type: info.mimeType, data: Buffer.concat(parts) }; });
            });
            bb.on('close', () => resolve({ fields, files: found }));
            bb.on('error', reject);
            req.pipe(bb);
        } else {
            const parts = [];
            req.on('data', d => parts.push(d));
            req.on('end', () => {
                const text = Buffer.concat(parts).toString('utf8');
                try { resolve({ fields: text ? JSON.parse(text) : {}, files: found }); } catch (e) { reject(e); }
            });
            req.on('error', reject);
        }
    });
}

async function handle(req, res) {
    const url = new URL(req.url, 'http://stub');
    const host = (req.headers.host || '').replace(/:\d+$/, '').toLowerCase();
    const route = routes.find(([hosts, method, re]) => method === req.method && re.test(url.pathname) &&
        (hosts === '*' || [].concat(hosts).includes(host)));
    let out;
    try {
        if (!route) {
            out = (req.method === 'GET' && files.get(host + url.pathname)) || fail(404, 'no such route');
        } else if (!route[4] && !sessions.has(req.headers.session)) {
            out = fail(401, 'unknown session');
        } else {
            const body = await readBody(req);
            out = route[3]({ host, path: url.pathname, params: url.pathname.match(route[2]).slice(1),
                query: Object.fromEntries(url.searchParams), body: body.fields, files: body.files });
        }
    } catch (e) {
        out = fail(400, String(e.message || e));
    }
    const [code, body] = Array.isArray(out) && typeof out[0] === 'number' ? out : [200, out];
    const bytes = body && Buffer.isBuffer(body.data) ? body.data : Buffer.from(typeof body === 'string' ? body : JSON.stringify(body));
    res.writeHead(code, { 'Content-Type': body && body.type ? body.type : typeof body === 'string' ? 'text/plain' : 'application/json', 'Content-Length': bytes.length });
    res.end(bytes);
    console.log(`${new Date().toISOString()} ${code} ${req.method} ${host}${url.pathname}`);
}

reset();
const secure = https.createServer({ cert: fs.readFileSync(process.env.STUB_CERT), key: fs.readFileSync(process.env.STUB_KEY) }, handle);
const plain = http.createServer(handle);
// socket.io 4 speaking Engine.IO 3 too, for the app's socket.io-client 1.0.x; each socket joins
// the room of its session.
const io = new Server(secure, {
    path: '/api/socket.io',
    allowEIO3: true,
    allowRequest: (req, callback) => {
        const session = new URL(req.url, 'http://stub').searchParams.get('session');
        callback(null, (req.headers.host || '').replace(/:\d+$/, '') === APP && sessions.has(session));
    }
});
io.on('connection', socket => socket.join(socket.handshake.query.session));

let listening = 0;
const ready = () => {
    if (++listening === 2 && process.env.STUB_READY) fs.writeFileSync(process.env.STUB_READY, String(process.pid));
};
secure.listen(443, '127.0.0.1', ready);
plain.listen(80, '127.0.0.1', ready);
