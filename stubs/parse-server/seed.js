// Sample data loader for the stand-in Parse backend (stands in for the real backend's data).
// Sets the class-level permissions on every run; loads the sample rows and the ParseConfig only
// when the SeedInfo marker row is missing; moves the sample DriverTrip dates forward by whole
// days when they have passed. Uses the master key against http://127.0.0.1:1337/parse.
const Parse = require('parse/node');

const SERVER = 'http://127.0.0.1:1337/parse';
const APP_ID = 'utrac';
const MASTER_KEY = 'utrac-master-key';
const BASE = 'http://127.0.0.1:1337/pages';
const IMG = `${BASE}/img.png`;
const M = { useMasterKey: true };
const DAY = 24 * 3600 * 1000;

Parse.initialize(APP_ID, undefined, MASTER_KEY);
Parse.serverURL = SERVER;

const PUBLIC_READ = {
  get: { '*': true }, find: { '*': true }, count: { '*': true },
  create: {}, update: {}, delete: {}, addField: {}, protectedFields: {},
};
const MASTER_ONLY = { get: {}, find: {}, count: {}, create: {}, update: {}, delete: {}, addField: {}, protectedFields: {} };
const CLPS = {
  Category: PUBLIC_READ, SubCategory: PUBLIC_READ, Market: PUBLIC_READ, Branch: PUBLIC_READ,
  PopularShop: PUBLIC_READ, CategoryShop: PUBLIC_READ, MenuCategory: PUBLIC_READ, MenuItem: PUBLIC_READ,
  DeliveryZone: PUBLIC_READ, Place: PUBLIC_READ, Shop: PUBLIC_READ, MarketItem: PUBLIC_READ,
  DriverTrip: PUBLIC_READ, ShopRelatedOrders: PUBLIC_READ,
  MenuOrder: MASTER_ONLY, PromoCode: MASTER_ONLY, FavLocation: MASTER_ONLY, Rating: MASTER_ONLY,
  BuyerCall: MASTER_ONLY, Eta: MASTER_ONLY, SmsOutbox: MASTER_ONLY, PushOutbox: MASTER_ONLY, SeedInfo: MASTER_ONLY,
};
const SAMPLE_CLASSES = ['Category', 'SubCategory', 'Market', 'Branch', 'PopularShop', 'CategoryShop', 'MenuCategory',
  'MenuItem', 'DeliveryZone', 'PromoCode', 'DriverTrip', 'Place', 'Shop', 'MarketItem'];

async function rest(method, path, body) {
  const res = await fetch(SERVER + path, {
    method,
    headers: { 'X-Parse-Application-Id': APP_ID, 'X-Parse-Master-Key': MASTER_KEY, 'Content-Type': 'application/json' },
    body: body ? JSON.stringify(body) : undefined,
  });
  const json = await res.json();
  return { status: res.status, json };
}

// Columns that the cloud code queries or sorts on: PostgreSQL fails on a missing column.
const S = { type: 'String' };
const B = { type: 'Boolean' };
const N = { type: 'Number' };
const D = { type: 'Date' };
const G = { type: 'GeoPoint' };
const P = targetClass => ({ type: 'Pointer', targetClass });
const FIELDS = {
  _User: { type: S, nickname: S, phone: S, verified: B, devicetoken: S, devicetype: S, sample: B, active: B, balance: N, buyerratings: N },
  Category: { category: S, image: S },
  SubCategory: { subcategory: S, category: P('Category') },
  Market: { shop: S, shopsubcategory: P('SubCategory'), category: P('Category'), locationmap: G, full_address: S, locationarea: S },
  Branch: { market: P('Market'), name: S, location: G },
  PopularShop: { market: P('Market'), user: P('_User') },
  CategoryShop: { name: S, market: P('Market'), category: P('Category'), user: P('_User') },
  MenuCategory: { name: S, market: P('Market') },
  MenuItem: { title: S, price: N, market: P('Market'), menu_category: P('MenuCategory') },
  DeliveryZone: { center: G, radius: N, delivery_fee: N, km_fee: N },
  PromoCode: { code: S, discount: N, active: B },
  DriverTrip: { driver: P('_User'), from_city: S, to_city: S, schedule_date: D, leaving_time: S, sample: B },
  Place: { shop: S, maincategory: S, category: P('Category'), shopsubcategory: P('SubCategory'), location: G, locationaddress: S, locationarea: S },
  Shop: { market: P('Market'), delivery: N },
  MarketItem: { market_id: S, title: S, price: N },
  ShopRelatedOrders: { buyer: P('_User'), driver: P('_User'), status: S, type: S, buyercurrlocation: G, acceptdate: D },
  MenuOrder: { user: P('_User'), shopid: P('Market'), orderId: P('ShopRelatedOrders'), denied: B, approved: B },
  FavLocation: { user: P('_User'), deleted: B, default: B, geolocation: G, locationdescription: S, locationarea: S },
  Rating: { order: P('ShopRelatedOrders'), buyer: P('_User'), driver: P('_User'), rating: N },
  BuyerCall: { user: P('_User') },
  Eta: { order_id: S, eta_text: S, route: S },
  SmsOutbox: { phone: S, code: N, used: B, purpose: S, user: P('_User') },
  PushOutbox: { user: P('_User'), devicetoken: S, orderid: S, title: S, message: S, messagetype: S },
  TrackOrder: { orderid: S, driverid: S, location: G, user: P('_User'), status: B },
  UserRelatedPhoneNumbers: { phonenumber: S },
  SeedInfo: { version: N },
};

async function ensureSchemas() {
  const all = await rest('GET', '/schemas');
  if (all.status !== 200) throw new Error('schemas: ' + JSON.stringify(all.json));
  const existing = Object.fromEntries(all.json.results.map(schema => [schema.className, schema]));
  for (const [className, fields] of Object.entries(FIELDS)) {
    const body = { className };
    if (CLPS[className]) body.classLevelPermissions = CLPS[className];
    const current = existing[className];
    let res;
    if (current) {
      body.fields = Object.fromEntries(Object.entries(fields).filter(([name]) => !current.fields[name]));
      res = await rest('PUT', `/schemas/${className}`, body);
    } else {
      body.fields = fields;
      res = await rest('POST', `/schemas/${className}`, body);
    }
    if (res.status !== 200) throw new Error(`schema ${className}: ${JSON.stringify(res.json)}`);
  }
}

function obj(className, fields) {
  const o = new Parse.Object(className);
  o.set(fields);
  return o;
}

async function save(className, fields) {
  return obj(className, fields).save(null, M);
}

function everyDay(hours) {
  const days = ['Sunday', 'Monday', 'Tuesday', 'Wednesday', 'Thursday', 'Friday', 'Saturday'];
  return Object.fromEntries(days.map(d => [d, hours]));
}

function leavingTime(date) {
  let h = date.getHours();
  const ampm = h >= 12 ? 'PM' : 'AM';
  h = h % 12 || 12;
  return `${h}:${String(date.getMinutes()).padStart(2, '0')} ${ampm}`;
}

async function purgeSampleClasses() {
  for (const className of SAMPLE_CLASSES) {
    const rows = await new Parse.Query(className).limit(10000).find(M);
    if (rows.length) await Parse.Object.destroyAll(rows, M);
  }
  const drivers = await new Parse.Query(Parse.User).equalTo('sample', true).find(M);
  if (drivers.length) await Parse.Object.destroyAll(drivers, M);
}

async function loadConfig() {
  const params = {
    p2p_order_title: 'Send anything anywhere in the city',
    privacy: `${BASE}/privacy.html`,
    terms: `${BASE}/terms.html`,
    about: `${BASE}/about.html`,
    contact_us: '+962790000000',
    buyerorderterms: 'The driver pays the shop and you pay the driver on delivery.',
    allowp2p: true,
    allowlater: true,
    draw_route: true,
    time_limit_map: 15,
    time_limit_eta: 60,
    distance_limit: 20,
    location_accuracy_android: 50,
    location_distance_idle: 10,
    location_distance_with_order: 5,
    location_to_server_idle_limit: 30,
    rehail_interval: 120,
    fee: { base: 1.5, km: 0.25 },
    feebuyer: { base: 1.0 },
    deliverytimes: { asap: 0, hour: 60 },
    android_version_mandatory: 100,
    android_version_optional: 120,
  };
  const res = await rest('PUT', '/config', { params });
  if (res.status !== 200) throw new Error('config: ' + JSON.stringify(res.json));
}

async function loadData() {
  // categories and sub-categories
  const cat = {};
  for (const [key, name] of [['food', 'Restaurants'], ['grocery', 'Groceries'], ['pharmacy', 'Pharmacies'], ['sweets', 'Sweets']]) {
    cat[key] = await save('Category', { category: name, image: IMG });
  }
  const sub = {};
  for (const [key, name, c] of [['burgers', 'Burgers', 'food'], ['pizza', 'Pizza', 'food'], ['veg', 'Vegetables', 'grocery'],
    ['pharmacy', 'Pharmacy', 'pharmacy'], ['bakery', 'Bakery', 'sweets']]) {
    sub[key] = await save('SubCategory', { subcategory: name, category: cat[c] });
  }

  // markets (shops)
  const market = (shop, fields) => save('Market', {
    shop, alternative_name: shop, icon: IMG, background_photo: IMG, otherimages: [IMG, IMG], has_menu: false, ...fields,
  });
  const burger = await market('Burger Town', {
    description: 'Burgers and drinks, open day and night', phone: '+962790000101',
    locationmap: new Parse.GeoPoint(31.9539, 35.9106), hours: everyDay('00:00-23:59'),
    shopsubcategory: sub.burgers, category: cat.food, has_menu: true,
    full_address: 'Rainbow Street 10, Jabal Amman, Amman', locationarea: 'Jabal Amman',
  });
  const fresh = await market('Fresh Market', {
    description: 'Fruit and vegetables', phone: '+962790000102',
    locationmap: new Parse.GeoPoint(31.9700, 35.8900), hours: everyDay('08:00-22:00'),
    shopsubcategory: sub.veg, category: cat.grocery, has_menu: true,
    full_address: 'Mecca Street 50, Amman', locationarea: 'Um Uthaina',
  });
  const pharmacy = await market('Night Pharmacy', {
    description: 'Closed all day (sample of a closed shop)', phone: '+962790000103',
    locationmap: new Parse.GeoPoint(31.9800, 35.8400), hours: everyDay('03:00-03:01'),
    shopsubcategory: sub.pharmacy, category: cat.pharmacy,
    full_address: 'Wasfi Al Tal Street 5, Amman', locationarea: 'Khalda', link: `${BASE}/about.html`,
  });
  const sweets = await market('Sweet Corner', {
    description: 'Cakes and pastries, open past midnight', phone: '+962790000104',
    locationmap: new Parse.GeoPoint(31.9450, 35.9300), hours: everyDay('10:00-02:00'),
    shopsubcategory: sub.bakery, category: cat.sweets, has_menu: true,
    full_address: 'Al Hashimi Street 3, Amman', locationarea: 'Downtown',
  });
  for (const [m, name, lat, lng] of [[burger, 'Burger Town Abdoun', 31.9500, 35.8800], [burger, 'Burger Town Sweifieh', 31.9560, 35.8620],
    [fresh, 'Fresh Market Um Uthaina', 31.9700, 35.8900]]) {
    await save('Branch', { market: m, name, location: new Parse.GeoPoint(lat, lng) });
  }
  for (const m of [burger, fresh, sweets]) await save('PopularShop', { market: m });
  for (const m of [burger, fresh, pharmacy, sweets]) await save('CategoryShop', { name: m.get('shop'), market: m, category: m.get('category') });

  // menus
  const menuCat = {};
  for (const [key, m, name] of [['burgers', burger, 'Burgers'], ['drinks', burger, 'Drinks'], ['fruit', fresh, 'Fruit'], ['cakes', sweets, 'Cakes']]) {
    menuCat[key] = await save('MenuCategory', { name, market: m });
  }
  const item = (m, c, title, price, fields = {}) => save('MenuItem', {
    market: m, menu_category: menuCat[c], title, price, image: IMG, weight: '', description: title, ...fields,
  });
  await item(burger, 'burgers', 'Classic Burger', 3.5, {
    description: 'Beef burger with lettuce and tomato', weight: '250 g',
    options: [
      { name: 'Size', type: 'mandatory', options: [{ name: 'Single', price: 0, selected: false }, { name: 'Double', price: 1.5, selected: false }] },
      { name: 'Extras', type: 'optional', options: [{ name: 'Cheese', price: 0.5, selected: false }, { name: 'Onion rings', price: 0.75, selected: false }] },
    ],
  });
  await item(burger, 'burgers', 'Chicken Burger', 3.0, { description: 'Grilled chicken burger', weight: '220 g' });
  await item(burger, 'drinks', 'Cola', 0.75, { weight: '330 ml' });
  await item(burger, 'drinks', 'Orange Juice', 1.25, { weight: '300 ml' });
  await item(fresh, 'fruit', 'Bananas', 1.2, { weight: '1 kg' });
  await item(sweets, 'cakes', 'Chocolate Cake', 2.5, { weight: '1 slice' });

  // delivery zones and promo codes
  await save('DeliveryZone', { name: 'Amman', center: new Parse.GeoPoint(31.95, 35.91), radius: 30, delivery_fee: 1.5, km_fee: 0.25 });
  await save('DeliveryZone', { name: 'Irbid', center: new Parse.GeoPoint(32.5556, 35.85), radius: 15, delivery_fee: 2.0, km_fee: 0.25 });
  await save('PromoCode', { code: 'SAVE1', discount: 1.0, active: true });

  // drivers and inter-city trips
  const driver = async (username, nickname, car) => {
    const user = new Parse.User();
    user.set({
      username, password: username, email: `${username}@drivers.example`, phone: username, type: 'Driver', nickname,
      active: true, balance: 25, buyerratings: 4.5, sample: true, ...car,
    });
    return user.save(null, M);
  };
  const d1 = await driver('+962790000201', 'Sami', { cartype: 'Toyota', carmodel: 'Corolla', carcolor: 'White', carplates: '12 34567' });
  const d2 = await driver('+962790000202', 'Omar', { cartype: 'Hyundai', carmodel: 'Elantra', carcolor: 'Silver', carplates: '23 45678' });
  const now = Date.now();
  const later = h => { const d = new Date(now + h * 3600 * 1000); d.setMinutes(d.getMinutes() < 30 ? 0 : 30, 0, 0); return d; };
  for (const [d, to, hours] of [[d1, 'Irbid', 3], [d1, 'Irbid', 27], [d2, 'AZ Zarqa', 2], [d2, 'AZ Zarqa', 26], [d2, 'Irbid', 30]]) {
    const date = later(hours);
    await save('DriverTrip', { driver: d, from_city: 'Amman', to_city: to, schedule_date: date, leaving_time: leavingTime(date), wallet: 25, sample: true });
  }

  // legacy list (Place), getShops (Shop), legacy menus (MarketItem)
  const place = (shop, maincategory, c, s, lat, lng, fields) => save('Place', {
    shop, maincategory, category: c, shopsubcategory: s, hours: everyDay('08:00-23:00'), phone: '+962790000301',
    icon: IMG, background_photo: IMG, otherimages: [IMG], description: shop, location: new Parse.GeoPoint(lat, lng), ...fields,
  });
  const cafe = await place('Cafe Amman', '1', cat.food, sub.pizza, 31.9560, 35.9150, {
    locationarea: 'Abdali', locationaddress: 'Abdali Boulevard 1, Amman', has_menu: true, promotion: '10% off this week',
    sociallinks: { facebook: `${BASE}/about.html` },
  });
  await place('Corner Grocery', '2', cat.grocery, sub.veg, 31.9900, 35.8700, {
    locationarea: 'Tla Al Ali', locationaddress: 'Gardens Street 20, Amman', has_menu: false,
  });
  await place('City Pharmacy', '3', cat.pharmacy, sub.pharmacy, 32.0100, 35.8600, {
    locationarea: 'Jubaiha', locationaddress: 'University Street 7, Amman', has_menu: false, hours: everyDay('03:00-03:01'),
  });
  await save('Shop', { delivery: 1.5, market: burger });
  await save('Shop', { delivery: 2.0, market: fresh });
  for (const [m, title, price, weight] of [[cafe, 'Margherita Pizza', 4.0, 'Medium'], [cafe, 'Espresso', 1.0, 'Small'],
    [fresh, 'Tomatoes', 0.8, '1 kg'], [fresh, 'Cucumbers', 0.6, '1 kg']]) {
    await save('MarketItem', { market_id: m.id, title, price, weight, description: title, image: IMG });
  }
}

// The inter-city checkout (checkOut.kt) sends this zone's id; its fee is the 5.00 the screen shows. No centre:
// no point lookup finds it. Added on every run, so that a database seeded before it gets it too.
async function ensureProvincesZone() {
  if ((await rest('GET', '/classes/DeliveryZone/xgBzzvgLKd')).status === 200) return;
  const res = await rest('POST', '/classes/DeliveryZone', { objectId: 'xgBzzvgLKd', name: 'Provinces', delivery_fee: 5, km_fee: 0 });
  if (res.status !== 201) throw new Error('provinces zone: ' + JSON.stringify(res.json));
}

// Keeps the sample inter-city trips in the future: a passed trip moves on by whole days.
async function rollTrips() {
  const trips = await new Parse.Query('DriverTrip').equalTo('sample', true).lessThan('schedule_date', new Date()).find(M);
  for (const trip of trips) {
    const date = trip.get('schedule_date');
    const days = Math.ceil((Date.now() - date.getTime()) / DAY);
    trip.set('schedule_date', new Date(date.getTime() + days * DAY));
  }
  if (trips.length) await Parse.Object.saveAll(trips, M);
}

async function main() {
  await ensureSchemas();
  const marker = await new Parse.Query('SeedInfo').first(M);
  if (marker) {
    await rollTrips();
    await ensureProvincesZone();
    console.log('sample data already loaded');
    return;
  }
  await purgeSampleClasses();
  await loadConfig();
  await loadData();
  await ensureProvincesZone();
  await save('SeedInfo', { version: 1, loadedAt: new Date() });
  console.log('sample data loaded');
}

main().catch(err => {
  console.error(err);
  process.exit(1);
});
