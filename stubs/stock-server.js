// Stand-in for the app's stock server (the eight stock endpoints StockForModuleFragment calls),
// for local runs and tests. Keeps everything in memory; nothing is persisted.
// Usage: node stubs/stock-server.js PORT [SEED.json]
'use strict';
const http = require('http');
const fs = require('fs');

const KEYS = ['stock_control_id', 'client_id', 'delete_status', 'Type', 'Description', 'Details',
  'Serial_Number', 'Quantity', 'Scan_code', 'Action', 'Reason', 'user_id', 'location_id', 'Warehouse',
  'Returns', 'received_by', 'reference', 'count', 'count_id', 'added_date', 'sell_reference'];
const ZERO_KEYS = ['client_id', 'delete_status', 'location_id', 'Warehouse', 'Returns', 'count', 'count_id'];

const [portArg, seedPath] = process.argv.slice(2);
const port = Number(portArg);
if (!Number.isInteger(port) || port < 1 || port > 65535) {
  console.error('usage: node stubs/stock-server.js PORT [SEED.json]');
  process.exit(2);
}

const rows = new Map(); // stock_control_id -> row (all values strings)
const sales = [];
const swops = [];
let nextId = 1;

const str = (v) => (v === undefined || v === null ? '' : String(v).trim());
const pad = (n) => String(n).padStart(2, '0');
function now() {
  const d = new Date();
  return `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())} ` +
    `${pad(d.getHours())}:${pad(d.getMinutes())}:${pad(d.getSeconds())}`;
}

// Builds a complete row: every key F reads, as a string, with "" or "0" for anything unset.
function makeRow(fields) {
  const row = {};
  for (const k of KEYS) row[k] = str(fields[k]) || (ZERO_KEYS.includes(k) ? '0' : '');
  if (!/^-?\d+$/.test(row.client_id)) row.client_id = '0'; // F parses client_id as an int
  return row;
}
function addRow(fields) {
  const row = makeRow({ ...fields, stock_control_id: nextId++, delete_status: '0',
    added_date: fields.added_date || now() });
  rows.set(row.stock_control_id, row);
  return row;
}

if (seedPath) {
  const seed = JSON.parse(fs.readFileSync(seedPath, 'utf8'));
  if (!Array.isArray(seed)) throw new Error(`${seedPath}: expected an array of rows`);
  for (const r of seed) {
    const row = makeRow(r);
    if (!row.stock_control_id) throw new Error(`${seedPath}: a row has no stock_control_id`);
    rows.set(row.stock_control_id, row);
    const n = parseInt(row.stock_control_id, 10);
    if (n >= nextId) nextId = n + 1;
  }
}

const ok = (summary) => [200, { status: 'success' }, summary];
const failed = (message) => [200, { status: 'failed', message }, `failed: ${message}`];

// How much of a row a transfer/sale takes: whole row (empty quantity or all of it) or a part.
function portion(row, quantity) {
  const q = str(quantity);
  if (q === '') return { whole: true };
  if (!/^\d+$/.test(q) || Number(q) === 0) return { error: 'The quantity must be a whole number above zero.' };
  const have = Number(row.Quantity);
  if (!(Number(q) <= have)) return { error: `Only ${row.Quantity} of this item is in stock.` };
  return Number(q) === have ? { whole: true } : { part: Number(q), rest: have - Number(q) };
}

function findSims(list) {
  if (!Array.isArray(list) || list.length === 0) return { error: 'No SIMs were sent.' };
  const found = [];
  for (const s of list) {
    const iccid = str(s && s.serial_number);
    const row = [...rows.values()].find((r) => r.Type === 'Sim' && r.Serial_Number === iccid);
    if (!row) return { error: `SIM ${iccid || '(no ICCID)'} is not in stock.` };
    found.push(row);
  }
  return { found };
}

const handlers = {
  get_stock_module(b) {
    const uid = str(b.user_id);
    const stock = [...rows.values()].filter((r) => r.user_id === uid);
    return [200, { status: 'success', Stock: stock }, `user ${uid}: ${stock.length} rows`];
  },

  add_stock_module(b) {
    const type = str(b.type), serial = str(b.serial_number);
    if (!str(b.description)) return failed('Please enter a description for the stock item.');
    if (type === 'Device' && !serial) return failed('Please enter the serial number of the device.');
    if (type === 'Device' && [...rows.values()].some((r) => r.Serial_Number === serial)) {
      return failed(`A device with serial number ${serial} is already in stock.`);
    }
    const row = addRow({ client_id: b.client_id, Type: type, Description: b.description,
      Details: b.details, Scan_code: b.scan_code, user_id: b.user_id, Serial_Number: serial,
      Quantity: str(b.quantity) || '1' });
    return ok(`added #${row.stock_control_id} ${type} "${row.Description}" x${row.Quantity} for user ${row.user_id}`);
  },

  add_transfer(b) {
    const row = rows.get(str(b.stock_control_id)), to = str(b.user_id);
    if (!row) return failed(`Stock item ${str(b.stock_control_id)} was not found.`);
    if (!to) return failed('Please choose the user to transfer to.');
    const p = portion(row, b.quantity);
    if (p.error) return failed(p.error);
    if (p.whole) {
      const from = row.user_id;
      row.user_id = to;
      return ok(`#${row.stock_control_id} moved from user ${from} to user ${to}`);
    }
    rows.delete(row.stock_control_id);
    const kept = addRow({ ...row, Quantity: p.rest });
    const moved = addRow({ ...row, Quantity: p.part, user_id: to });
    return ok(`#${row.stock_control_id} split: ${p.part} to user ${to} as #${moved.stock_control_id}, ` +
      `${p.rest} kept by user ${row.user_id} as #${kept.stock_control_id}`);
  },

  add_sellto_trader(b) {
    const row = rows.get(str(b.stock_control_id));
    if (!row) return failed(`Stock item ${str(b.stock_control_id)} was not found.`);
    const p = portion(row, b.quantity);
    if (p.error) return failed(p.error);
    rows.delete(row.stock_control_id);
    let note = '';
    if (!p.whole) note = `, ${p.rest} kept as #${addRow({ ...row, Quantity: p.rest }).stock_control_id}`;
    const sale = { at: now(), stock_control_id: row.stock_control_id, user_id: str(b.user_id),
      client_id: str(b.client_id), type: row.Type, description: row.Description,
      serial_number: row.Serial_Number, quantity: String(p.whole ? row.Quantity : p.part),
      location_id: str(b.location_id), received: str(b.received), signature_image: str(b.signature_image),
      sell_reference: str(b.sell_reference), price: str(b.price) };
    sales.push(sale);
    return ok(`sold #${sale.stock_control_id} x${sale.quantity} at location ${sale.location_id} to "${sale.received}"` +
      ` ref "${sale.sell_reference}" price "${sale.price}" signature ${sale.signature_image.length} chars${note}`);
  },

  add_swopattrader(b) {
    const row = rows.get(str(b.stock_control_id));
    if (!row) return failed(`Stock item ${str(b.stock_control_id)} was not found.`);
    rows.delete(row.stock_control_id);
    const swop = { at: now(), swopped: row, user_id: str(b.user_id), client_id: str(b.client_id),
      location_id: str(b.location_id), replacement: { type: str(b.type), description: str(b.description),
        details: str(b.details), scan_code: str(b.scan_code), serial_number: str(b.serial_number) },
      reason: str(b.reason), photo: str(b.photo), tap2pay: str(b.tap2pay) };
    swops.push(swop);
    return ok(`swopped #${row.stock_control_id} (${row.Serial_Number}) at location ${swop.location_id} for ` +
      `"${swop.replacement.description}" ${swop.replacement.serial_number}, reason "${swop.reason}", ` +
      `tap2pay "${swop.tap2pay}", photo ${swop.photo.length} chars`);
  },

  add_sims(b) {
    if (!Array.isArray(b.sim) || b.sim.length === 0) return failed('No SIMs were sent.');
    const iccids = b.sim.map((s) => str(s && s.serial_number));
    if (iccids.includes('')) return failed('Every SIM needs an ICCID.');
    const dup = iccids.find((id, i) => iccids.indexOf(id) !== i ||
      [...rows.values()].some((r) => r.Serial_Number === id));
    if (dup) return failed(`SIM ${dup} is already in stock.`);
    const added = b.sim.map((s) => addRow({ client_id: b.client_id, Type: 'Sim', user_id: b.user_id,
      Serial_Number: s.serial_number, Description: s.description, Quantity: '1' }).stock_control_id);
    return ok(`added ${added.length} SIMs for user ${str(b.user_id)} as #${added.join(', #')}`);
  },

  transfer_sim(b) {
    const to = str(b.user_id);
    if (!to) return failed('Please choose the user to transfer to.');
    const f = findSims(b.sim);
    if (f.error) return failed(f.error);
    f.found.forEach((r) => { r.user_id = to; });
    return ok(`moved ${f.found.length} SIMs (#${f.found.map((r) => r.stock_control_id).join(', #')}) to user ${to}`);
  },

  sim_sellto_trader(b) {
    const f = findSims(b.sim);
    if (f.error) return failed(f.error);
    f.found.forEach((r) => rows.delete(r.stock_control_id));
    const sale = { at: now(), user_id: str(b.user_id), client_id: str(b.client_id), type: 'Sim',
      location_id: str(b.location_id), received: str(b.received), signature_image: str(b.signature_image),
      sims: f.found };
    sales.push(sale);
    return ok(`sold ${f.found.length} SIMs (${f.found.map((r) => r.Serial_Number).join(', ')}) at location ` +
      `${sale.location_id} to "${sale.received}" signature ${sale.signature_image.length} chars`);
  },
};
const JSON_ENDPOINTS = ['add_sims', 'transfer_sim', 'sim_sellto_trader'];

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const path = new URL(req.url, 'http://x').pathname;
    const name = path.split('/').filter(Boolean).pop() || '';
    const text = Buffer.concat(chunks).toString('utf8');
    let result;
    if (!Object.hasOwn(handlers, name)) {
      result = [404, { status: 'failed', message: `Unknown endpoint ${path}` }, 'not found'];
    } else if (req.method !== 'POST') {
      result = [405, { status: 'failed', message: 'Use POST.' }, 'method not allowed'];
    } else if (JSON_ENDPOINTS.includes(name)) {
      let body;
      try { body = JSON.parse(text); } catch (e) { body = undefined; }
      result = body && typeof body === 'object' && !Array.isArray(body) ? handlers[name](body)
        : [400, { status: 'failed', message: 'The body must be a JSON object.' }, 'bad JSON'];
    } else {
      result = handlers[name](Object.fromEntries(new URLSearchParams(text)));
    }
    const [code, reply, summary] = result;
    console.log(`${now()} ${req.method} ${path} ${code} ${summary}`);
    res.writeHead(code, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify(reply));
  });
});

server.listen(port, '127.0.0.1', () => {
  console.log(`stock server listening on http://127.0.0.1:${port}/`);
});
