// Built in: put before the script of every app (AppConfig), so its line count shifts the line
// numbers of script errors (AppLoader.scriptOffset). CRLF line endings, as countLines reads them.
// It holds the app's Config object, which the app's header fills, and List, Query and History:
// the bridges _List, _Query and _History for scripts, taking objects where the bridge takes JSON
// text and giving objects where it gives JSON text. Each call passes on the arguments it is given,
// as many as given (the bridge picks its method by their number), in the order the bridge reads
// them. The background page has no _List; there List is undefined.
var Config = { tables: {} };

function _toText(value) {
	return value !== null && typeof value === "object" ? JSON.stringify(value) : value;
}

function _fromJson(text) {
	try {
		return JSON.parse(text);
	} catch (e) {
		return text;
	}
}

function _wrap(bridge, names, jsonNames) {
	if (typeof bridge === "undefined" || bridge === null)
		return undefined;
	var wrapper = {};
	names.split(" ").forEach(function (name) {
		var json = (" " + jsonNames + " ").indexOf(" " + name + " ") !== -1;
		wrapper[name] = function () {
			var args = [];
			for (var i = 0; i < arguments.length; i++)
				args.push(_toText(arguments[i]));
			var result = bridge[name].apply(bridge, args);
			return json ? _fromJson(result) : result;
		};
	});
	return wrapper;
}

// addItems(rows); bindItems(table, fields, where, group[, required]);
// bindItemSubtitles(table, fields, where, sort, group[, required]);
// bindNearbyItems(table, "lat,lng", radius in metres, onclick, required); newItem(name); getValue(id);
// setValue(id, value[, options]); setCallback(name); setEmpty(text); setScrollOffset(row);
// setStyle(style); show([layout])
var List = _wrap(typeof _List === "undefined" ? undefined : _List,
	"addItems bindItems bindItemSubtitles bindNearbyItems newItem getValue setValue setCallback setEmpty setScrollOffset setStyle show",
	"");

// select(table, columns, where, sort); selectFormat(table, columns, where, sort);
// selectDistinct(table, column, where); selectId(table, id); selectNearest(table, geo, distance, where);
// count(table, where); countGroup(table, column, where); ids(table, where);
// search(table, term, columns, where, required); options(table, where); optionsNearby(table, where, location, radius);
// json(url, fields[, auth]); selectArchived(table, columns, where);
// insert(table, record); update(table, record, where); updateId(table, id, field, value);
// deleteId(table, id); deleteWhere(table, where); restoreId(table, record)
var Query = _wrap(typeof _Query === "undefined" ? undefined : _Query,
	"select selectFormat selectDistinct selectId selectNearest count countGroup ids search options optionsNearby json selectArchived insert update updateId deleteId deleteWhere restoreId",
	"select selectFormat selectDistinct selectId selectNearest countGroup search json selectArchived");

// add(call); back(); count(); get(); next(); previous(); reload([app]); remove(count); replace(call)
var History = _wrap(typeof _History === "undefined" ? undefined : _History,
	"add back count get next previous reload remove replace",
	"");

// the bridge's reload takes one argument always: "undefined" when no app is given
if (History)
	History.reload = function (app) { return _History.reload(app); };
