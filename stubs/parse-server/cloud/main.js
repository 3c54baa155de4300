// Stand-in for the app's Parse backend cloud code: the cloud functions the app calls, written from
// their callers in src/main/java. Every function reads and writes the database; SMS codes go to
// the SmsOutbox class and pushes to the PushOutbox class instead of a phone.
const M = { useMasterKey: true };
const OPEN_STATUSES = ['created', 'pending pickup', 'picked'];
const CLOSED_STATUSES = ['completed', 'canceled', 'denied'];
const SPEED_KMH = 30;

// ---------- helpers ----------

function fail(message, code = Parse.Error.SCRIPT_FAILED) {
  throw new Parse.Error(code, message);
}

function requireUser(request) {
  if (!request.user) fail('Please log in first');
  return request.user;
}

function pointer(className, id) {
  const object = className === '_User' ? new Parse.User() : new Parse.Object(className);
  object.id = id;
  return object;
}

async function getOrNull(className, id, includes = []) {
  if (!id || typeof id !== 'string') return null;
  const query = new Parse.Query(className);
  includes.forEach(key => query.include(key));
  try {
    return await query.get(id, M);
  } catch (e) {
    if (e.code === Parse.Error.OBJECT_NOT_FOUND) return null;
    throw e;
  }
}

function toGeo(value) {
  if (!value) return null;
  if (value instanceof Parse.GeoPoint) return value;
  const lat = Number(value.latitude);
  const lng = Number(value.longitude);
  if (!isFinite(lat) || !isFinite(lng)) return null;
  return new Parse.GeoPoint(lat, lng);
}

function num(value, fallback = 0) {
  if (value === null || value === undefined || value === '') return fallback;
  const n = Number(value);
  return isFinite(n) ? n : fallback;
}

const round2 = x => Math.round(x * 100) / 100;

function kmBetween(a, b) {
  const rad = d => (d * Math.PI) / 180;
  const dLat = rad(b.latitude - a.latitude);
  const dLng = rad(b.longitude - a.longitude);
  const h = Math.sin(dLat / 2) ** 2 +
    Math.cos(rad(a.latitude)) * Math.cos(rad(b.latitude)) * Math.sin(dLng / 2) ** 2;
  return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
}

// Without a constraint the PostgreSQL adapter answers count() with the planner's estimate.
function exactCount(query) {
  query.exists('objectId');
  return query.count(M);
}

function escapeRegex(text) {
  return String(text).replace(/[.*+?^${}()|[\]\\]/g, '\\$&');
}

// Google encoded polyline (precision 1e5) of [[lat, lng], ...].
function encodePolyline(points) {
  let out = '';
  let prevLat = 0;
  let prevLng = 0;
  const encode = value => {
    let v = value < 0 ? ~(value << 1) : value << 1;
    let chunk = '';
    while (v >= 0x20) {
      chunk += String.fromCharCode((0x20 | (v & 0x1f)) + 63);
      v >>= 5;
    }
    return chunk + String.fromCharCode(v + 63);
  };
  for (const [lat, lng] of points) {
    const a = Math.round(lat * 1e5);
    const b = Math.round(lng * 1e5);
    out += encode(a - prevLat) + encode(b - prevLng);
    prevLat = a;
    prevLng = b;
  }
  return out;
}

function etaText(minutes) {
  if (minutes < 60) return `${minutes} min`;
  const rest = minutes % 60;
  return rest ? `${Math.floor(minutes / 60)} h ${rest} min` : `${minutes / 60} h`;
}

function smsCode() {
  return 1000 + Math.floor(Math.random() * 9000);
}

async function writeSms(phone, purpose, user) {
  const row = new Parse.Object('SmsOutbox');
  row.set({ phone, code: smsCode(), used: false, purpose });
  if (user) row.set('user', user);
  await row.save(null, M);
  return row;
}

// Checks code against the newest unused outbox code for phone (and purpose); marks it used.
async function checkSms(phone, purpose, code, user) {
  const query = new Parse.Query('SmsOutbox');
  query.equalTo('phone', phone);
  query.equalTo('purpose', purpose);
  query.equalTo('used', false);
  if (user) query.equalTo('user', user);
  query.descending('createdAt');
  const row = await query.first(M);
  if (!row || row.get('code') !== parseInt(code, 10)) fail('Wrong code');
  row.set('used', true);
  await row.save(null, M);
}

async function sendPush(user, { orderid, title, message, messagetype }) {
  if (!user) return null;
  const target = await getOrNull('_User', user.id);
  if (!target) return null;
  const row = new Parse.Object('PushOutbox');
  row.set({
    user: target,
    devicetoken: target.get('devicetoken') || null,
    orderid: orderid || null,
    title: title || '',
    message: message || '',
    messagetype: String(messagetype),
  });
  return row.save(null, M);
}

async function findZone(points) {
  const zones = await new Parse.Query('DeliveryZone').limit(1000).find(M);
  let best = null;
  for (const zone of zones) {
    const center = zone.get('center');
    if (!center) continue;
    const far = Math.max(...points.map(p => kmBetween(center, p)));
    if (far <= num(zone.get('radius')) && (!best || num(zone.get('radius')) < num(best.get('radius')))) best = zone;
  }
  return best;
}

function zoneFee(zone, from, to) {
  const distance = from && to ? kmBetween(from, to) : 0;
  return round2(num(zone.get('delivery_fee')) + num(zone.get('km_fee')) * distance);
}

// The last fee each user was quoted per zone: a promo code is taken off that fee (the app sends only the zone).
const lastZoneFee = new Map();

async function deliveryZone(request) {
  const receiver = toGeo(request.params.receiver_location);
  if (!receiver) fail('receiver_location is required');
  const sender = toGeo(request.params.sender_location);
  const zone = await findZone(sender ? [sender, receiver] : [receiver]);
  if (!zone) fail('Drop off is too far!');
  const fee = zoneFee(zone, sender || zone.get('center'), receiver);
  if (request.user) lastZoneFee.set(request.user.id + '/' + zone.id, fee);
  return { delivery_fee: fee, objectId: zone.id };
}

async function applyPromo(fee, promoId) {
  if (!promoId) return fee;
  const promo = await getOrNull('PromoCode', promoId);
  if (!promo || promo.get('active') === false) return fee;
  return round2(Math.max(0, fee - num(promo.get('discount'))));
}

async function myOrder(request, id) {
  const user = requireUser(request);
  const order = await getOrNull('ShopRelatedOrders', id);
  if (!order || !order.get('buyer') || order.get('buyer').id !== user.id) fail('Order not found', Parse.Error.OBJECT_NOT_FOUND);
  return order;
}

async function myFavLocation(user, id) {
  const fav = await getOrNull('FavLocation', id);
  if (!fav || !fav.get('user') || fav.get('user').id !== user.id) fail('Location not found', Parse.Error.OBJECT_NOT_FOUND);
  return fav;
}

function favQuery(user) {
  const query = new Parse.Query('FavLocation');
  query.equalTo('user', user);
  query.notEqualTo('deleted', true);
  query.ascending('createdAt');
  return query;
}

async function clearDefault(user, keepId) {
  const query = favQuery(user);
  query.equalTo('default', true);
  const others = (await query.find(M)).filter(f => f.id !== keepId);
  others.forEach(f => f.set('default', false));
  if (others.length) await Parse.Object.saveAll(others, M);
}

const ORDER_INCLUDES = ['driver', 'buyer', 'buyerfavlocation', 'sender', 'sender.shopid'];

// ---------- triggers ----------

Parse.Cloud.beforeSave(Parse.User, request => {
  const user = request.object;
  if (!request.original && !user.get('type')) user.set('type', 'Buyer');
});

const STATUS_DATES = { 'pending pickup': 'acceptdate', picked: 'pickupdate', completed: 'deliverydate', canceled: 'canceldate' };
const STATUS_PUSH = {
  'pending pickup': ['8', 'A driver accepted your order'],
  picked: ['5', 'Your order was picked up'],
  completed: ['3', 'Your order was delivered, rate the driver'],
  canceled: ['1', 'Your order was canceled'],
};

Parse.Cloud.beforeSave('ShopRelatedOrders', request => {
  const order = request.object;
  const status = order.get('status');
  if (!request.original) {
    if (!status) order.set('status', 'created');
    if (!order.get('type')) order.set('type', 'shop');
    if (!order.get('haildate')) order.set('haildate', new Date());
    return;
  }
  if (status !== request.original.get('status') && STATUS_DATES[status] && !order.dirty(STATUS_DATES[status])) {
    order.set(STATUS_DATES[status], new Date());
  }
});

Parse.Cloud.afterSave('ShopRelatedOrders', async request => {
  const order = request.object;
  const status = order.get('status');
  if (!request.original || status === request.original.get('status') || !STATUS_PUSH[status]) return;
  const [messagetype, message] = STATUS_PUSH[status];
  await sendPush(order.get('buyer'), { orderid: order.id, title: 'Order ' + (order.get('ordernumber') || ''), message, messagetype });
});

// ---------- sign-in, SMS, push token ----------

Parse.Cloud.define('sendSmsCode', async request => {
  const user = requireUser(request);
  await writeSms(user.get('username'), 'verify', user);
  return true;
});

Parse.Cloud.define('verifySmsCode', async request => {
  const user = requireUser(request);
  await checkSms(user.get('username'), 'verify', request.params.code);
  user.set('verified', true);
  await user.save(null, M);
  return true;
});

Parse.Cloud.define('verifySMSCode', async request => {
  const phone = request.params.phoneNumber;
  if (!phone) fail('phoneNumber is required');
  await checkSms(phone, 'verify', request.params.vcode);
  const vcode = parseInt(request.params.vcode, 10);
  const user = await new Parse.Query(Parse.User).equalTo('username', phone).first(M);
  if (user) {
    user.set({ verified: true, vcode });
    await user.save(null, M);
  }
  const numbers = await new Parse.Query('UserRelatedPhoneNumbers').equalTo('phonenumber', phone).find(M);
  numbers.forEach(n => n.set({ vcode, isphoneverified: true }));
  if (numbers.length) await Parse.Object.saveAll(numbers, M);
  return true;
});

Parse.Cloud.define('reSendSMSVerificationCode', async request => {
  const phone = request.params.phoneNumber;
  if (!phone) fail('phoneNumber is required');
  await writeSms(phone, 'verify', request.user);
  return true;
});

Parse.Cloud.define('sendSMSToChangeNumber', async request => {
  const user = requireUser(request);
  const phone = String(request.params.phoneNumber || '').replace(/\s/g, '');
  if (!/^\+\d{8,15}$/.test(phone)) fail('Invalid phone number');
  if (phone === user.get('username')) fail('This is already your number');
  const taken = await new Parse.Query(Parse.User).equalTo('username', phone).first(M);
  if (taken) fail('This number is already registered');
  await writeSms(phone, 'change', user);
  return true;
});

Parse.Cloud.define('changePhoneNumber', async request => {
  const user = requireUser(request);
  const phone = String(request.params.phoneNumber || '').replace(/\s/g, '');
  if (!phone) fail('phoneNumber is required');
  await checkSms(phone, 'change', request.params.code, user);
  const taken = await new Parse.Query(Parse.User).equalTo('username', phone).first(M);
  if (taken) fail('This number is already registered');
  user.set({ username: phone, password: phone, phone });
  await user.save(null, M);
  // The password change ends the user's sessions: log in again to hand back a new session.
  const fresh = await Parse.User.logIn(phone, phone);
  return { username: phone, sessionToken: fresh.getSessionToken() };
});

Parse.Cloud.define('updateToken', async request => {
  const user = requireUser(request);
  const token = request.params.token;
  if (token) user.set('devicetoken', String(token));
  else if (user.has('devicetoken')) user.unset('devicetoken');
  user.set('devicetype', request.params.type || 'android');
  await user.save(null, M);
  return true;
});

// ---------- shops and menus ----------

Parse.Cloud.define('getMainCategories', async () => {
  return new Parse.Query('Category').ascending('createdAt').limit(100).find(M);
});

Parse.Cloud.define('getMainShops', async request => {
  const categories = await new Parse.Query('Category').ascending('createdAt').limit(100).find(M);
  const popular = new Parse.Query('PopularShop');
  ['market', 'market.shopsubcategory', 'user'].forEach(k => popular.include(k));
  const popularShops = (await popular.ascending('createdAt').limit(50).find(M)).filter(p => p.get('market'));
  let pastOrders = [];
  if (request.user) {
    const past = new Parse.Query('MenuOrder');
    past.equalTo('user', request.user);
    ['shopid', 'orderId'].forEach(k => past.include(k));
    pastOrders = (await past.descending('createdAt').limit(10).find(M)).filter(o => o.get('shopid'));
  }
  return { categories, popular_shops: popularShops, pastOrders };
});

Parse.Cloud.define('getCustomerActiveOrder', async request => {
  const user = request.user;
  const result = {};
  if (!user) return result;
  const menu = new Parse.Query('MenuOrder');
  menu.equalTo('user', user);
  menu.notEqualTo('denied', true);
  ['shopid', 'orderId'].forEach(k => menu.include(k));
  const menuOrders = await menu.descending('createdAt').limit(20).find(M);
  const activeMenu = menuOrders.find(o => !o.get('orderId') || !CLOSED_STATUSES.includes(o.get('orderId').get('status')));
  if (activeMenu) result.menu_order = activeMenu;
  const delivery = new Parse.Query('ShopRelatedOrders');
  delivery.equalTo('buyer', user);
  delivery.containedIn('status', OPEN_STATUSES);
  ORDER_INCLUDES.forEach(k => delivery.include(k));
  const activeDelivery = await delivery.descending('createdAt').first(M);
  if (activeDelivery) result.delivery_order = activeDelivery;
  return result;
});

Parse.Cloud.define('getCategoryShops', async request => {
  const { category_id: categoryId, sub_category_id: subCategoryId, search } = request.params;
  const skip = Math.max(0, parseInt(request.params.skip, 10) || 0);
  const query = new Parse.Query('CategoryShop');
  if (categoryId) query.equalTo('category', pointer('Category', categoryId));
  if (subCategoryId || search) {
    const markets = new Parse.Query('Market');
    if (subCategoryId) markets.equalTo('shopsubcategory', pointer('SubCategory', subCategoryId));
    if (search) markets.matches('shop', escapeRegex(String(search).toLowerCase()), 'i');
    query.matchesQuery('market', markets);
  }
  const count = await exactCount(query);
  ['market', 'market.shopsubcategory', 'user'].forEach(k => query.include(k));
  query.ascending('name');
  const shops = (await query.skip(skip).limit(10).find(M)).filter(s => s.get('market'));
  let subCategories = [];
  if (categoryId) {
    subCategories = await new Parse.Query('SubCategory')
      .equalTo('category', pointer('Category', categoryId)).ascending('createdAt').limit(100).find(M);
  }
  return { count, shops, sub_categories: subCategories };
});

Parse.Cloud.define('getShopMenu', async request => {
  const marketId = request.params.market_id;
  if (!marketId) fail('market_id is required');
  const market = pointer('Market', marketId);
  const categories = await new Parse.Query('MenuCategory').equalTo('market', market).ascending('createdAt').limit(100).find(M);
  const menu = await new Parse.Query('MenuItem').equalTo('market', market).include('menu_category')
    .ascending('createdAt').limit(500).find(M);
  return { categories: categories.map(c => ({ name: c.get('name'), id: c.id })), menu };
});

Parse.Cloud.define('getShops', async () => {
  const query = new Parse.Query('Shop');
  ['market', 'market.shopsubcategory'].forEach(k => query.include(k));
  return query.ascending('createdAt').limit(100).find(M);
});

Parse.Cloud.define('testGetListOfShops2', async request => {
  const { maincategory, shopname } = request.params;
  const skip = Math.max(0, parseInt(request.params.skip, 10) || 0);
  let query = new Parse.Query('Place');
  if (maincategory) {
    const byPointer = new Parse.Query('Place').equalTo('category', pointer('Category', maincategory));
    const byNumber = new Parse.Query('Place').equalTo('maincategory', String(maincategory));
    query = Parse.Query.or(byPointer, byNumber);
  }
  if (shopname) query.matches('shop', escapeRegex(shopname), 'i');
  const count = await exactCount(query);
  query.include('shopsubcategory');
  query.ascending('shop');
  const results = await query.skip(skip).limit(10).find(M);
  return { count, results };
});

Parse.Cloud.define('getMarketItems', async request => {
  if (!request.params.market_id) fail('market_id is required');
  return new Parse.Query('MarketItem').equalTo('market_id', request.params.market_id)
    .ascending('createdAt').limit(500).find(M);
});

// ---------- delivery zones, promo codes ----------

Parse.Cloud.define('getUserDeliveryZone', deliveryZone);
Parse.Cloud.define('getP2pDeliveryZone', deliveryZone);

Parse.Cloud.define('verifyP2pPromoCode', async request => {
  const code = String(request.params.promo_code || '').trim();
  if (!code) fail('Invalid promo code');
  const promo = await new Parse.Query('PromoCode').matches('code', '^' + escapeRegex(code) + '$', 'i').first(M);
  if (!promo || promo.get('active') === false) fail('Invalid promo code');
  const zone = await getOrNull('DeliveryZone', request.params.delivery_zone_id);
  if (!zone) fail('Invalid delivery zone');
  // the fee the order gets (addUserRelatedOrders): the zone fee last quoted for the order's two points, less the discount
  const quoted = request.user && lastZoneFee.get(request.user.id + '/' + zone.id);
  const fee = quoted != null ? quoted : num(zone.get('delivery_fee'));
  return { delivery_fee: await applyPromo(fee, promo.id), promo_id: promo.id };
});

// ---------- orders ----------

const ORDER_NUMBERS = ['orderprice', 'deliveryfee', 'utrackfee'];
const SKIPPED_ORDER_PARAMS = ['objectId', 'createdAt', 'updatedAt', 'ACL', 'buyer', 'status', 'haildate', 'driver', 'driverid',
  'note', 'change', 'buyerfavlocation', 'senderfavlocation', 'buyercurrlocation', 'senderlocation'];

Parse.Cloud.define('addUserRelatedOrders', async request => {
  const user = requireUser(request);
  const params = request.params;
  const order = new Parse.Object('ShopRelatedOrders');
  for (const [key, value] of Object.entries(params)) {
    if (value === null || value === undefined) continue;
    if (SKIPPED_ORDER_PARAMS.includes(key)) continue;
    order.set(key, ORDER_NUMBERS.includes(key) ? num(value) : value);
  }
  ORDER_NUMBERS.forEach(key => { if (params[key] !== undefined) order.set(key, num(params[key])); });
  if (params.note) order.set('notes', String(params.note));
  if (params.change !== undefined && params.change !== null) order.set('changeamount', num(params.change));
  const receiver = toGeo(params.buyercurrlocation);
  if (receiver) order.set('buyercurrlocation', receiver);
  const sender = toGeo(params.senderlocation);
  if (sender) order.set('senderlocation', { latitude: sender.latitude, longitude: sender.longitude });
  // a saved location is the caller's own, or for the receiver's one the receiver's (the user whose phone is buyerphone)
  for (const key of ['buyerfavlocation', 'senderfavlocation']) {
    const fav = await getOrNull('FavLocation', params[key]);
    const owner = fav && fav.get('user') && await getOrNull('_User', fav.get('user').id);
    if (owner && (owner.id === user.id || (key === 'buyerfavlocation' && owner.get('username') === params.buyerphone))) order.set(key, fav);
  }
  if (params.driverid) {
    const driver = await getOrNull('_User', params.driverid);
    if (!driver) fail('Driver not found', Parse.Error.OBJECT_NOT_FOUND);
    order.set('driver', driver);
  }
  if (params.deliveryfee === undefined && params.delivery_zone_id) {
    const zone = await getOrNull('DeliveryZone', params.delivery_zone_id);
    if (zone) order.set('deliveryfee', await applyPromo(zoneFee(zone, sender || zone.get('center'), receiver), params.promo_code_id));
  }
  if (!order.get('paymentmethod')) order.set('paymentmethod', 'Cash');
  if (!order.get('ordernumber')) order.set('ordernumber', String(Date.now()).slice(-8));
  order.set({ buyer: user, status: 'created', haildate: new Date(), type: params.type || 'shop' });
  await order.save(null, M);
  return getOrNull('ShopRelatedOrders', order.id, ORDER_INCLUDES);
});

Parse.Cloud.define('getOrderByID', async request => {
  return getOrNull('ShopRelatedOrders', request.params.objectid, ORDER_INCLUDES);
});

Parse.Cloud.define('testGetbuyerRelatedOrders', async request => {
  const user = requireUser(request);
  const skip = Math.max(0, parseInt(request.params.skip, 10) || 0);
  const query = new Parse.Query('ShopRelatedOrders');
  query.equalTo('buyer', user);
  let count = await query.count(M);
  // The app counts every row it shows, menu orders (all on the first page) included: count and skip do too.
  let menuRows = 0;
  let marketOrders = [];
  if (request.params.getMenuOrders) {
    const menu = new Parse.Query('MenuOrder');
    menu.equalTo('user', user);
    menuRows = Math.min(50, await menu.count(M));
    count += menuRows;
    if (skip === 0) {
      ['shopid', 'orderId'].forEach(k => menu.include(k));
      marketOrders = await menu.descending('createdAt').limit(50).find(M);
    }
  }
  ORDER_INCLUDES.forEach(k => query.include(k));
  const orders = await query.descending('createdAt').skip(Math.max(0, skip - menuRows)).limit(10).find(M);
  const result = { count, orders };
  if (request.params.getMenuOrders) result.marketOrders = marketOrders;
  return result;
});

Parse.Cloud.define('shopOrderCancel', async request => {
  const order = await myOrder(request, request.params.objectid);
  const status = order.get('status');
  const accepted = order.get('acceptdate');
  const inWindow = status === 'pending pickup' && accepted && Date.now() - accepted.getTime() < 120 * 1000;
  if (order.get('type') !== 'person' || !(status === 'created' || inWindow)) fail('This order can no longer be canceled');
  order.set({ status: 'canceled', canceldate: new Date() });
  await order.save(null, M);
  return true;
});

Parse.Cloud.define('buyerSetOrderNote', async request => {
  const order = await myOrder(request, request.params.objectid);
  const status = order.get('status');
  if (request.params.note !== undefined && request.params.note !== null) {
    if (!OPEN_STATUSES.includes(status)) fail('The note can no longer be changed');
    order.set('notes', String(request.params.note));
  } else if (request.params.change !== undefined && request.params.change !== null) {
    if (!['created', 'pending pickup'].includes(status)) fail('The change amount can no longer be changed');
    order.set('changeamount', num(request.params.change));
  } else {
    fail('note or change is required');
  }
  await order.save(null, M);
  return true;
});

// The buyer sets or shares the delivery location of an order that has none (BuyerDeliveryLocationFragment).
Parse.Cloud.define('setOrderDeliveryLocation', async request => {
  const order = await myOrder(request, request.params.objectid);
  if (!OPEN_STATUSES.includes(order.get('status'))) fail('The delivery location can no longer be changed');
  const location = toGeo(request.params.location);
  if (!location) fail('location is required');
  order.set('buyercurrlocation', location);
  if (request.params.favlocation) order.set('buyerfavlocation', await myFavLocation(order.get('buyer'), request.params.favlocation));
  await order.save(null, M);
  return getOrNull('ShopRelatedOrders', order.id, ORDER_INCLUDES);
});

Parse.Cloud.define('rateDriver', async request => {
  const user = requireUser(request);
  const rating = num(request.params.buyerrating, NaN);
  if (!(rating >= 1 && rating <= 5)) fail('buyerrating must be between 1 and 5');
  const order = await myOrder(request, request.params.orderid);
  const driver = await getOrNull('_User', request.params.driverid);
  if (!driver) fail('Driver not found', Parse.Error.OBJECT_NOT_FOUND);
  let row = await new Parse.Query('Rating').equalTo('order', order).equalTo('buyer', user).first(M);
  if (!row) row = new Parse.Object('Rating');
  row.set({ order, buyer: user, driver, rating });
  await row.save(null, M);
  order.set({ isbuyerrated: true, buyerrating: rating });
  await order.save(null, M);
  const all = await new Parse.Query('Rating').equalTo('driver', driver).limit(10000).find(M);
  driver.set('buyerratings', round2(all.reduce((s, r) => s + num(r.get('rating')), 0) / all.length));
  await driver.save(null, M);
  return true;
});

Parse.Cloud.define('getEta', async request => {
  const from = toGeo(request.params.from);
  const to = toGeo(request.params.to);
  if (!from || !to) fail('from and to are required');
  const orderId = request.params.order_id || null;
  let distance = kmBetween(from, to);
  if (request.params.is_both && orderId) {
    const order = await getOrNull('ShopRelatedOrders', orderId);
    const receiver = order && order.get('buyercurrlocation');
    if (receiver) distance += kmBetween(to, receiver);
  }
  const minutes = Math.max(1, Math.round((distance / SPEED_KMH) * 60));
  let eta = orderId ? await new Parse.Query('Eta').equalTo('order_id', orderId).first(M) : null;
  if (!eta) eta = new Parse.Object('Eta');
  eta.set({ order_id: orderId, distance: Math.round(distance * 1000), duration: minutes * 60, eta_text: etaText(minutes) });
  if (request.params.with_route) {
    const points = [];
    for (let i = 0; i <= 10; i++) {
      points.push([from.latitude + ((to.latitude - from.latitude) * i) / 10, from.longitude + ((to.longitude - from.longitude) * i) / 10]);
    }
    eta.set('route', encodePolyline(points));
  } else if (eta.has('route')) {
    eta.unset('route');
  }
  await eta.save(null, M);
  return eta;
});

Parse.Cloud.define('logBuyerCall', async request => {
  const call = new Parse.Object('BuyerCall');
  for (const key of ['shopname', 'buyerid', 'buyername', 'buyerphone', 'shopphone', 'shopid']) {
    if (request.params[key] !== undefined && request.params[key] !== null) call.set(key, String(request.params[key]));
  }
  if (request.user) call.set('user', request.user);
  await call.save(null, M);
  return true;
});

// checkoutV2: both the menu checkout (ConfirmOrderFragment) and the legacy one (ConfirmMenuOrderFragment).
// The unit prices an item can have: one choice per mandatory group (a priced one replaces the item's price)
// plus any of the optional extras.
function itemPrices(item) {
  let sums = [{ base: 0, extra: 0 }];
  for (const group of item.get('options') || []) {
    const prices = (group.options || []).map(o => num(o.price));
    if (String(group.type).startsWith('mandatory')) sums = sums.flatMap(s => prices.map(p => ({ base: s.base + p, extra: s.extra })));
    else prices.forEach(p => { sums = sums.flatMap(s => [s, { base: s.base, extra: s.extra + p }]); });
  }
  return sums.map(s => (s.base > 0 ? s.base : num(item.get('price'))) + s.extra);
}

async function checkedItem(marketId, sent) {
  let item = await getOrNull('MenuItem', sent.item_id);
  if (item && marketId && item.get('market') && item.get('market').id !== marketId) item = null;
  if (!item) item = await getOrNull('MarketItem', sent.item_id);
  if (!item) fail(`Item ${sent.item_id} not found`);
  const quantity = parseInt(sent.quantity, 10);
  if (!(quantity > 0)) fail(`Wrong quantity for ${item.get('title')}`);
  let base = num(item.get('price'));
  let extra = 0;
  let mandatoryPrice = 0;
  const stored = item.get('options') || [];
  const sentGroups = Array.isArray(sent.options) ? sent.options : [];
  const price = num(sent.price, NaN);
  // a reorder sends a past line (item id, quantity, unit price) without its choices: taken at a price the item can have
  const reorder = stored.length > 0 && !sentGroups.some(g => g && Array.isArray(g.options) && g.options.length > 0)
    && itemPrices(item).some(p => Math.abs(price - p) < 0.005);
  for (const group of reorder ? [] : stored) {
    const chosen = (sentGroups.find(g => g && g.name === group.name) || {}).options || [];
    if (String(group.type).startsWith('mandatory') && chosen.length === 0) fail(`Choose ${group.name} for ${item.get('title')}`);
    for (const name of chosen) {
      const option = (group.options || []).find(o => o.name === name);
      if (!option) fail(`Unknown option ${name} for ${item.get('title')}`);
      // a priced choice of a mandatory group (e.g. a size) replaces the item's price; optional extras add to it
      if (String(group.type).startsWith('mandatory')) mandatoryPrice += num(option.price);
      else extra += num(option.price);
    }
  }
  if (mandatoryPrice > 0) base = mandatoryPrice;
  if (!reorder && !(Math.abs(price - base) < 0.005 || Math.abs(price - (base + extra)) < 0.005)) {
    fail(`The price of ${item.get('title')} has changed`);
  }
  const unit = round2(reorder ? price : base + extra);
  const line = { item_id: item.id, title: item.get('title'), quantity, price: unit, item_price: round2(unit * quantity) };
  if (item.get('weight')) line.weight = item.get('weight');
  if (sent.note) line.note = String(sent.note);
  if (sentGroups.length) line.options = sentGroups;
  return line;
}

Parse.Cloud.define('checkoutV2', async request => {
  const params = request.params;
  const user = request.user;
  if (!user) fail('Please log in to place the order');
  if (params.userid && params.userid !== user.get('username')) fail('Please log in with the order phone number');
  let market = await getOrNull('Market', params.shop_id);
  let branch = null;
  if (!market) {
    branch = await getOrNull('Branch', params.shop_id, ['market']);
    market = branch && branch.get('market');
  }
  const place = market ? null : await getOrNull('Place', params.shop_id);
  const shop = market || place;
  if (!shop) fail('Shop not found', Parse.Error.OBJECT_NOT_FOUND);
  const sentItems = Array.isArray(params.order) ? params.order : [];
  if (!sentItems.length) fail('The order is empty');
  const lines = [];
  for (const sent of sentItems) lines.push(await checkedItem(market && market.id, sent || {}));
  const orderPrice = round2(lines.reduce((s, l) => s + l.item_price, 0));

  let fav = null;
  if (params.favourite_location_id) fav = await myFavLocation(user, params.favourite_location_id);
  const destination = toGeo(params.location) || (fav && fav.get('geolocation')) || null;
  const shopLocation = (branch && branch.get('location')) || shop.get('locationmap') || shop.get('location') || null;
  let zone = await getOrNull('DeliveryZone', params.delivery_zone_id);
  // a sent zone with a centre must cover the drop-off (the provinces zone has none)
  const center = zone && zone.get('center');
  if (center && destination && kmBetween(center, destination) > num(zone.get('radius'))) fail('Drop off is too far!');
  if (!zone && destination) zone = await findZone(shopLocation ? [shopLocation, destination] : [destination]);
  if (!zone && destination) fail('Drop off is too far!');
  let fee = zone ? zoneFee(zone, shopLocation || zone.get('center'), destination) : 0;
  fee = await applyPromo(fee, params.promo_code_id);

  const order = new Parse.Object('ShopRelatedOrders');
  order.set({
    buyer: user,
    buyerphone: user.get('username'),
    buyername: user.get('nickname') || user.get('username'),
    type: 'shop',
    status: 'created',
    haildate: new Date(),
    ordernumber: String(Date.now()).slice(-8),
    orderprice: orderPrice,
    deliveryfee: fee,
    paymentmethod: params.payment_method || 'Cash',
    shopname: shop.get('shop'),
    sendername: shop.get('alternative_name') || shop.get('shop'),
    senderphone: shop.get('phone') || '',
    sender_image: shop.get('icon') || '',
    sender_full_address: shop.get('full_address') || shop.get('locationaddress') || '',
  });
  if (shopLocation) order.set('senderlocation', { latitude: shopLocation.latitude, longitude: shopLocation.longitude });
  if (destination) order.set('buyercurrlocation', destination);
  if (fav) order.set({ buyerfavlocation: fav, receiver_full_address: fav.get('locationdescription') || '' });
  if (params.delivery_note) order.set('notes', String(params.delivery_note));
  if (params.branch || branch) order.set('branch', params.branch || branch.get('name'));
  if (zone) order.set('delivery_zone_id', zone.id);
  if (params.promo_code_id) order.set('promo_code_id', String(params.promo_code_id));
  await order.save(null, M);

  const menuOrder = new Parse.Object('MenuOrder');
  menuOrder.set({
    user, order: lines, order_price: orderPrice, delivery: fee, approved: false, denied: false, orderId: order,
    payment_method: params.payment_method || 'Cash',
  });
  if (market) menuOrder.set('shopid', market);
  else menuOrder.set('place', place);
  if (destination) menuOrder.set('location', destination);
  if (params.donation !== undefined && params.donation !== null && params.donation !== '') menuOrder.set('donation', num(params.donation));
  if (params.delivery_note) menuOrder.set('notes', String(params.delivery_note));
  await menuOrder.save(null, M);
  return getOrNull('MenuOrder', menuOrder.id, ['shopid', 'orderId']);
});

// ---------- users and favourite locations ----------

Parse.Cloud.define('getUserByUserID', async request => {
  const phone = request.params.phone;
  if (!phone) fail('phone is required');
  const user = await new Parse.Query(Parse.User).equalTo('username', String(phone)).first(M);
  if (!user) fail('User not found', Parse.Error.OBJECT_NOT_FOUND);
  const favloc = await favQuery(user).limit(100).find(M);
  return { user, favloc };
});

Parse.Cloud.define('getMyFavoriteLocation', async request => {
  return favQuery(requireUser(request)).limit(100).find(M);
});

Parse.Cloud.define('updateMyFavoriteLocation', async request => {
  const user = requireUser(request);
  const p = request.params;
  let fav;
  if (p.objectid) {
    fav = await myFavLocation(user, p.objectid);
  } else {
    fav = new Parse.Object('FavLocation');
    const acl = new Parse.ACL(user);
    fav.setACL(acl);
    fav.set({ user: pointer('_User', user.id), deleted: false, default: false });
  }
  for (const key of ['locationtitle', 'locationdescription', 'locationarea', 'locationnote', 'building', 'apartment']) {
    if (p[key] !== undefined && p[key] !== null) fav.set(key, String(p[key]));
  }
  const point = toGeo(p.currentgeolocation);
  if (point) fav.set('geolocation', point);
  if (p.defaultflage !== undefined && p.defaultflage !== null) fav.set('default', p.defaultflage === true || p.defaultflage === 'true');
  await fav.save(null, M);
  if (fav.get('default')) await clearDefault(user, fav.id);
  return fav;
});

Parse.Cloud.define('markFavoriteLocationAsDelete', async request => {
  const user = requireUser(request);
  const fav = await myFavLocation(user, request.params.objectid);
  fav.set({ deleted: true, default: false });
  await fav.save(null, M);
  return true;
});

Parse.Cloud.define('setAsPrimary', async request => {
  const user = requireUser(request);
  const fav = await myFavLocation(user, request.params.objectId);
  if (fav.get('deleted')) fail('Location not found', Parse.Error.OBJECT_NOT_FOUND);
  fav.set('default', true);
  await fav.save(null, M);
  await clearDefault(user, fav.id);
  return true;
});

Parse.Cloud.define('getAddressFromLocation', async request => {
  const point = toGeo(request.params.location);
  if (!point) fail('location is required');
  const candidates = [];
  const nearest = async (className, key, configure, address) => {
    const query = new Parse.Query(className);
    query.withinKilometers(key, point, 2, true);
    configure(query);
    const found = await query.first(M);
    if (found) candidates.push({ km: kmBetween(point, found.get(key)), ...address(found) });
  };
  if (request.user) {
    await nearest('FavLocation', 'geolocation', q => q.equalTo('user', request.user).notEqualTo('deleted', true),
      f => ({ full_address: f.get('locationdescription'), address: f.get('locationarea') }));
  }
  await nearest('Market', 'locationmap', () => {},
    m => ({ full_address: m.get('full_address'), address: m.get('locationarea') }));
  await nearest('Place', 'location', () => {},
    p => ({ full_address: p.get('locationaddress'), address: p.get('locationarea') }));
  const best = candidates.filter(c => c.full_address).sort((a, b) => a.km - b.km)[0];
  if (!best) fail('No address found for this location', Parse.Error.OBJECT_NOT_FOUND);
  return { full_address: best.full_address, address: best.address || best.full_address };
});
