// Small stand-in server for the app's backend (chefs, orders, party orders, chef referrals)
// and the Maps web API (place autocomplete and geocoding), so the app and its tests run on
// this machine. Data comes from data.json next to this file; stock is kept in memory.
const http = require('http');
const fs = require('fs');
const path = require('path');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const imagesDir = path.join(__dirname, 'images');
const dishes = new Map(); // dish id (string) -> dish, with its current stock
for (const chef of data.chefs) for (const item of chef.items) dishes.set(String(item.id), item);
let lastOrderId = 0;

function send(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(body));
}

function toNumber(value) {
  if (typeof value !== 'string' || value.trim() === '') return NaN;
  return Number(value);
}

function distanceKm(lat1, lng1, lat2, lng2) {
  const rad = (d) => (d * Math.PI) / 180;
  const a = Math.sin(rad(lat2 - lat1) / 2) ** 2 +
    Math.cos(rad(lat1)) * Math.cos(rad(lat2)) * Math.sin(rad(lng2 - lng1) / 2) ** 2;
  return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
}

function isText(value) {
  return typeof value === 'string' && value.trim() !== '';
}

function matchingPlaces(text) {
  const needle = text.trim().toLowerCase();
  return data.places.filter((p) => p.description.toLowerCase().includes(needle));
}

function chefsNear(query, host) {
  const lat = toNumber(query.get('latitude'));
  const lng = toNumber(query.get('longitude'));
  if (!Number.isFinite(lat) || !Number.isFinite(lng)) return [400, { error: 'latitude and longitude must be numbers' }];
  const imageUrl = (name) => `http://${host}/images/${name}`;
  const chefs = data.chefs
    .map((chef) => ({ chef, km: distanceKm(lat, lng, chef.lat, chef.lng) }))
    .filter((c) => c.km <= 5)
    .sort((a, b) => a.km - b.km)
    .map(({ chef }) => ({
      id: String(chef.id),
      name: chef.name,
      description: chef.description,
      image: imageUrl(chef.image),
      speciality: chef.speciality,
      items: chef.items.map((item) => ({
        id: String(item.id),
        chef_id: String(chef.id),
        name: item.name,
        description: item.description,
        price: String(item.price),
        quantity: String(item.stock),
        image_url: imageUrl(item.image),
      })),
    }));
  return [200, { chefs }];
}

function placeOrder(order) {
  if (!order || !Array.isArray(order.sub_orders) || order.sub_orders.length === 0) {
    return [500, { error: 'sub_orders must be a non-empty array' }];
  }
  const wanted = new Map(); // dish id -> total quantity ordered
  for (const sub of order.sub_orders) {
    const id = sub && String(sub.dish_id);
    if (!dishes.has(id)) return [500, { error: `unknown dish_id ${sub && sub.dish_id}` }];
    const q = sub.quantity;
    const quantity = typeof q === 'string' && /^\d+$/.test(q) ? Number(q) : q;
    if (!Number.isInteger(quantity) || quantity <= 0) return [500, { error: `bad quantity for dish ${id}` }];
    wanted.set(id, (wanted.get(id) || 0) + quantity);
  }
  const soldOut = [...wanted].filter(([id, quantity]) => dishes.get(id).stock < quantity).map(([id]) => id);
  if (soldOut.length > 0) return [202, { sold_out: soldOut }];
  for (const [id, quantity] of wanted) dishes.get(id).stock -= quantity;
  lastOrderId += 1;
  return [200, { order_id: lastOrderId }];
}

function geocodeResult(place) {
  return {
    formatted_address: place.description,
    address_components: [
      { long_name: place.sub_locality, short_name: place.sub_locality, types: ['sublocality_level_1', 'sublocality', 'political'] },
      { long_name: place.locality, short_name: place.locality, types: ['locality', 'political'] },
    ],
    geometry: { location: { lat: place.lat, lng: place.lng } },
  };
}

function geocode(query) {
  const invalid = [400, { status: 'INVALID_REQUEST', results: [] }];
  let found;
  if (isText(query.get('address'))) {
    const text = query.get('address').trim().toLowerCase();
    const rank = (p) => (p.description.toLowerCase() === text ? 0 : p.description.toLowerCase().startsWith(text) ? 1 : 2);
    found = matchingPlaces(text).sort((a, b) => rank(a) - rank(b));
  } else if (isText(query.get('latlng'))) {
    const parts = query.get('latlng').split(',').map(toNumber);
    if (parts.length !== 2 || !parts.every(Number.isFinite)) return invalid;
    const km = (p) => distanceKm(parts[0], parts[1], p.lat, p.lng);
    found = [data.places.reduce((best, p) => (km(p) < km(best) ? p : best))];
  } else {
    return invalid;
  }
  if (found.length === 0) return [200, { status: 'ZERO_RESULTS', results: [] }];
  return [200, { status: 'OK', results: found.map(geocodeResult) }];
}

function autocomplete(query) {
  if (!isText(query.get('input'))) return [400, { status: 'INVALID_REQUEST', predictions: [] }];
  const predictions = matchingPlaces(query.get('input')).map((p) => ({ description: p.description, place_id: p.place_id }));
  return [200, { status: predictions.length ? 'OK' : 'ZERO_RESULTS', predictions }];
}

function serveImage(res, encodedName) {
  let name;
  try { name = decodeURIComponent(encodedName); } catch (e) { name = ''; }
  if (!name || name !== path.basename(name) || name === '..') return send(res, 404, { error: 'not found' });
  fs.readFile(path.join(imagesDir, name), (err, bytes) => {
    if (err) return send(res, 404, { error: 'not found' });
    res.writeHead(200, { 'Content-Type': 'image/png' });
    res.end(bytes);
  });
}

function handle(req, res, body) {
  const url = new URL(req.url, 'http://localhost');
  const route = `${req.method} ${url.pathname}`;
  let json;
  if (req.method === 'POST') {
    try { json = JSON.parse(body); } catch (e) { json = undefined; }
  }
  if (req.method === 'GET' && url.pathname.startsWith('/images/')) return serveImage(res, url.pathname.slice(8));
  let answer;
  switch (route) {
    case 'GET /chefs': answer = chefsNear(url.searchParams, req.headers.host); break;
    case 'POST /orders':
      answer = json === undefined ? [500, { error: 'body is not JSON' }] : placeOrder(json);
      break;
    case 'POST /party_orders': {
      const ok = json && isText(json.user_name) && isText(json.user_phone_number) &&
        isText(json.date_of_event) && /^\d{4}\/\d{2}\/\d{2}$/.test(json.date_of_event.trim());
      answer = [ok ? 200 : 400, { success: Boolean(ok) }];
      break;
    }
    case 'POST /refer_chef': {
      const ok = json && ['user_name', 'user_phone_number', 'chef_name', 'chef_phone_number'].every((k) => isText(json[k]));
      answer = [ok ? 200 : 400, { success: Boolean(ok) }];
      break;
    }
    case 'GET /maps/api/place/autocomplete/json': answer = autocomplete(url.searchParams); break;
    case 'GET /maps/api/geocode/json': answer = geocode(url.searchParams); break;
    default: answer = [404, { error: 'not found' }];
  }
  send(res, answer[0], answer[1]);
}

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (chunk) => chunks.push(chunk));
  req.on('end', () => handle(req, res, Buffer.concat(chunks).toString('utf8')));
});

const port = Number(process.env.PORT) || 8765;
server.listen(port, '127.0.0.1', () => console.log(`listening on ${server.address().port}`));
